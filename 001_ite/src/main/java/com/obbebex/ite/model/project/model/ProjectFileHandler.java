/*
 * Fills a ProjectInfo while a SAX parser reads a file that holds a single "project" element. That
 * element's name, description, id and type attributes are copied into the ProjectInfo, and any
 * other element aborts parsing with a SAXException.
 */
package com.obbebex.ite.model.project.model;

import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for <code>ProjectFile</code> file format.
 * Counterpart is the ProjectFilePersister class.
 * 
 * @see ProjectFilePersister
 */
final class ProjectFileHandler extends DefaultHandler {

    private final ProjectInfo projectInfo;
    private final static Logger logger=LogHelper.getLogger();
	
	/**
	 * A null ProjectInfo is rejected, so every later callback can write to it.
	 */
	public ProjectFileHandler(ProjectInfo projectInfo) {
		if (projectInfo == null) {
			throw new IllegalArgumentException("Project adapter is null.");
		}
        this.projectInfo=projectInfo;
		logger.trace( ProjectFileHandler.class.getName()+" created");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
        String name;
        String description;
        String idText;
        String typeId;
        long id;
		
		// check elements
		if ("project".equals( qName)) {
            // project data
            name = attributes.getValue( "name");
            description = attributes.getValue( "description");
            // Long.parseLong throws NumberFormatException for a missing id as well as a
            // non-numeric one such as "12a". That exception is wrapped in a SAXException below,
            // which stops parsing before any setter runs.
            idText = attributes.getValue( "id");
            typeId= attributes.getValue( "type");
            try{
            	id=Long.parseLong( idText);
			}
            catch (NumberFormatException e)
            {
				throw new SAXException(e);
			}

            //set data into model 
            projectInfo.setName( name);
            // Attributes missing from the element come back null from getValue and are stored as
            // null.
            projectInfo.setDescription( description);
            projectInfo.setProjectId( id);
            projectInfo.setProjectTypeId( typeId);
            
		} else {
			// Any other element name, whether nested or a different root, is logged and rethrown,
			// which ends the parse.
			SAXException saxException = new SAXException("Unknown element: "
					+ qName);
			logger.error( "", saxException);
			throw saxException;
		}
	}

}
