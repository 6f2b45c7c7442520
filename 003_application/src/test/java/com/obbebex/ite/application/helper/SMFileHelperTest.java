package com.obbebex.ite.application.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SMFileHelperTest {

	/**
	 * FileServer reads the ids of the element to open from the .vir file handed to a second
	 * start; -1 stands for an id that is not set, a value that is no number is left out.
	 */
	@Test
	void readsTheIdsFileServerAsksFor(@TempDir Path dir) throws Exception {
		Path vir = dir.resolve("run.vir");
		Files.write(vir, ("projectId=3\n" + "evaluationresultid=-1\n" + "executionresultid=42\n"
				+ "executionresultversionid = 7\n" + "comment=opened from the test bench\n")
				.getBytes(StandardCharsets.ISO_8859_1));

		Map<String, Long> infos = SMFileHelper.getSMFileInfos(vir.toString());

		assertEquals(Long.valueOf(3), infos.get("projectId"));
		assertEquals(Long.valueOf(-1), infos.get("evaluationresultid"));
		assertEquals(Long.valueOf(42), infos.get("executionresultid"));
		assertEquals(Long.valueOf(7), infos.get("executionresultversionid"));
		assertFalse(infos.containsKey("comment"));
	}
}
