package com.obbebex.ite.model.project.model;

import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.common.util.file.FileTransactionFactory;
import com.obbebex.ite.common.util.xml.XmlWriter;
import com.obbebex.ite.common.util.xml.XmlWriterFactory;
import com.obbebex.ite.logging.api.Logger;
import com.obbebex.ite.logging.util.LogHelper;
import com.obbebex.ite.model.server.model.AbstractFilePersistence;

import java.io.File;
import java.io.IOException;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Writes the project information of the {@link ProjectInfo} interface
 * and so {@link com.obbebex.ite.model.project.adapter.ProjectAdapter} to an XML file
 * with the following structure: 
 * 
 * <pre>
 * &lt;project name = "..." description = "..." id = "..." type = "..." &gt;
 * &lt;/project&gt;
 * 
 * </pre>
 * 
 * <ul>
 *   <li><code>project</code> with attribute 
 *   	<ul>
 *     		<li><code>name</code> Name of the project</li>
 *     		<li><code>description</code> Description of the project</li> *
 *     		<li><code>id</code> The id unique defines a project</li> *
 *     		<li><code>type</code> Project id witch is translated in a template name</li> *
 *       </ul>
 *   </li>
 * </ul>
 */
public class ProjectFilePersister extends AbstractFilePersistence<ProjectInfo>{

	private static final Logger logger = LogHelper.getLogger();

	/**
	 * Creates a persister which persists the project file into the file <code>projectFile</code>.
	 * All file related transaction are handled via the <code>fileTransactionFactory</code>.  
	 * 
	 * @param projectFile - the project file witch should be persisted and loaded.
	 * @param fileTransactionFactory - the factory for file transactions
	 * @param xmlWriterFactory the factory for the XML writer
	 */
	public ProjectFilePersister(File projectFile, FileTransactionFactory fileTransactionFactory, XmlWriterFactory xmlWriterFactory) {
		super(projectFile, fileTransactionFactory, xmlWriterFactory);
		logger.trace( ProjectFilePersister.class.getName()+" created");
	}
	
	/**
	 * Writes an XML document for the ProjectInfo
	 * data to the specified <code>xmlWriter</code>.
	 * 
	 * @param projectInfo	the data to be persisted
	 * @param xmlWriter the XML writer
	 * @throws IOException if persisting the data fails
	 */
	@Override
	protected void persist(ProjectInfo projectInfo, XmlWriter xmlWriter)
			throws IOException {
        // These names and the decimal id must match what ProjectFileHandler reads. Its
        // Long.parseLong rejects any other id format.
        String name = StringHelper.toString( projectInfo.getName());
        String description = StringHelper.toString( projectInfo.getDescription());
        String id= Long.toString( projectInfo.getProjectId());
        String typeId= StringHelper.toString( projectInfo.getProjectTypeId());
		// write xml to stream
		xmlWriter.writeHeader();
		// The array alternates attribute name and value. The names must stay in step with
		// ProjectFileHandler, which ignores unknown attributes and rejects any element other than
		// "project". Only one element is written, so it is also the document root.
		xmlWriter.writeElement( "project", 
				new String[]{ 
					"name", name, 
					"description", description,
					"id", id,
					"type", typeId
				});
		// The writer is closed here, so callers must not write to it after persist returns.
		xmlWriter.close();
	}

	/**
	 * Returns a new SAX handler to parse persisted project data back into
	 * the model.
	 */
	@Override
	protected DefaultHandler createHandler(ProjectInfo element) {
		// A new handler is created for each parse and fills the given element in place.
		return new ProjectFileHandler( element);
	}

}
