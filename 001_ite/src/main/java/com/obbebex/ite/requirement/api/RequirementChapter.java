package com.obbebex.ite.requirement.api;

import com.obbebex.ite.model.common.api.attributes.AttributeProvider;
import com.obbebex.ite.model.common.api.document.DocumentChapter;

/**
 * A chapter of a {@link RequirementDocument}. It holds sub-chapters, requirements and info texts
 * ({@link #createFormatedDocumentText()}) and carries generic attributes.
 */
public interface RequirementChapter extends DocumentChapter, AttributeProvider {

	/**
	 * Creates a new sub-chapter at the end of this chapter.
	 * 
	 * @return the new chapter
	 */
	@Override
	RequirementChapter createDocumentChapter();

	/**
	 * Creates a new requirement at the end of this chapter. It gets a free requirement id of the
	 * document.
	 * 
	 * @return the new requirement
	 */
	Requirement createRequirement();

	/**
	 * Returns the chapter this chapter is in; the document itself for a top-level chapter, null
	 * for the document.
	 * 
	 * @return the parent chapter
	 */
	@Override
	RequirementChapter getParent();

}
