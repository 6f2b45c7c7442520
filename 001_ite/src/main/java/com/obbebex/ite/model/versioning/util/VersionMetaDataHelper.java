/*
 * Converts version meta data received from the versioning server into local VersionMetaDataImpl
 * objects, and into maps keyed by internal version number, resolving user names through a
 * UserService. The service is looked up once from the bundle context and kept in a static field,
 * which setUserService can replace.
 */
package com.obbebex.ite.model.versioning.util;

import com.obbebex.ite.common.util.BundleContextHelper;
import com.obbebex.ite.model.Activator;
import com.obbebex.ite.model.common.api.versioning.VersionNumber;
import com.obbebex.ite.model.user.api.User;
import com.obbebex.ite.model.user.api.UserService;
import com.obbebex.ite.versioning.server.api.VersionMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class VersionMetaDataHelper {

	
	/**
	 * Shared by all the static methods; it stays null until the first successful lookup or a call
	 * to setUserService.
	 */
	private static UserService userService;
	
	private static UserService getUserService() {
		if (userService != null) {
			return userService;
		}
		
		// use bundle context
		BundleContext context = Activator.getBundleContext();
		// A failed lookup throws instead of caching null, so the next call asks the bundle context
		// again.
		userService = (UserService) BundleContextHelper.lookupService(context, UserService.class);
		if (userService == null) {
			throw new RuntimeException("Missing UserService");
		}
		
		return userService;
	}
	
	public static VersionMetaDataImpl getVersionMetaData(VersionMetaData v) {
		VersionMetaDataImpl newVMD = new VersionMetaDataImpl();

		newVMD.setCreationComment(v.getVersionComment());
		
		newVMD.setCreationDate(v.getVersionDate());
		
		// The creation user name is passed to findUser as it is, while the modification user is
		// looked up only when a name is present and stays null otherwise.
		UserService userService = getUserService();
		User user = userService.findUser(v.getVersionUserName());
		newVMD.setCreationUser(user);

		newVMD.setVersionNumber(getVersionNumber(v));
		
		
		newVMD.setModificationDate(v.getModificationDate());
		User modificationUser = null;
		if (v.getModificationUser() != null) {
			modificationUser = userService.findUser(v.getModificationUser());
		}
		newVMD.setModificationUser(modificationUser);
		newVMD.setModificationComment(v.getModificationComment());
		
		return newVMD;
	}
	
	public static VersionNumberImpl getVersionNumber(VersionMetaData v) {
		int major = v.getMajorVersionNumber();
		int minor = v.getMinorVersionNumber();
		int internal = v.getInternalVersionNumber();
		
		
		return new VersionNumberImpl(major, minor, internal);
	}
	
	public static List<VersionMetaDataImpl> getAllVersionMetaData(List<? extends VersionMetaData> list) {
		// The result keeps the order of the input list, with one converted entry for each element.
		List<VersionMetaDataImpl> newList = new ArrayList<VersionMetaDataImpl>(list.size());
		for (VersionMetaData serverVMD: list) {
			newList.add(getVersionMetaData(serverVMD));
		}
		
		return newList;
		
	}

	public static Map<Integer, Long> getVersionIdMap(List<? extends VersionMetaData> list) {
		Map<Integer, Long> map = new HashMap<Integer, Long>();
		for (VersionMetaData serverVMD: list) {
			// Keyed by the internal version number alone; if two entries share one, the later
			// entry in the list overwrites the earlier.
			int versionNumber = serverVMD.getInternalVersionNumber();
			long versionId = serverVMD.getVersionId();
			map.put(versionNumber, versionId);
		}
		
		return map;
	}
	
	public static Map<Integer, VersionNumber> getVersionNumberMap(List<? extends VersionMetaData> list) {
		Map<Integer, VersionNumber> map = new HashMap<Integer, VersionNumber>();
		for (VersionMetaData vmd: list) {
			// Uses the same keying as getVersionIdMap, so both maps can be joined on the internal
			// version number.
			int i = vmd.getInternalVersionNumber();
			VersionNumberImpl vn = VersionMetaDataHelper.getVersionNumber(vmd);
			map.put(i, vn);
		}
		
		return map;
	}
	
	public static void setUserService(UserService us) {
		userService = us;
	}
	
	public static User getCurrentUser() {
		return getUserService().getCurrentUser();
	}
	
	public static User getUser(String userName) {
		return getUserService().findUser(userName);
	}
}
