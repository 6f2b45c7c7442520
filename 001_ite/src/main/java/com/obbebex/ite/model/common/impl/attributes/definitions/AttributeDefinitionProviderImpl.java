/*
 * Keeps attribute definitions in a map keyed by name and persists them as one XML file among the
 * files of an AttachedFileProvider. Loading is lazy: the first getAttributeDefinitions or
 * getAttributeDefinition call looks for the file by name, copies it into a local "tmp" folder and
 * parses it with AttributeDefinitionHandler, which calls back into addAttributeDefinition to fill
 * the map. save exports the sorted definitions to the same temporary path and then loads that file
 * into the matching attached file, or into a new one. Definitions call renameAttributeDefinition
 * so their map key follows their name.
 */
package com.obbebex.ite.model.common.impl.attributes.definitions;

import com.obbebex.ite.common.util.StringHelper;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinition;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinitionProvider;
import com.obbebex.ite.model.common.api.file.AbstractFile;
import com.obbebex.ite.model.common.api.file.AttachedFile;
import com.obbebex.ite.model.common.api.file.AttachedFileHierarchy;
import com.obbebex.ite.model.common.api.file.AttachedFileProvider;
import com.obbebex.ite.model.common.impl.attributes.definitions.xml.AttributeDefinitionHandler;
import com.obbebex.ite.model.common.impl.attributes.definitions.xml.AttributeDefinitionsExport;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class AttributeDefinitionProviderImpl
	implements AttributeDefinitionProvider{

	private final AttachedFileProvider                  attachedFileProvider;
	private final String                                fileName;
	/**
	 * A relative path, so it resolves against the process working directory; both loading and
	 * saving use it.
	 */
	private final String                                tmpFolder              = "tmp";
    /**
     * Keyed by definition name; renameAttributeDefinition moves entries when a name changes.
     */
    private final Map<String, AttributeDefinitionImpl>  attributeDefinitionMap;
    /**
     * Set once a load finishes or finds no file; an exception during loading leaves it false, so
     * the next read tries again.
     */
    private boolean                                     isInitialized          = false;
    /**
     * Handed to every definition this provider creates.
     */
    private boolean                                     versionedAttributes    = false;

    public AttributeDefinitionProviderImpl(
    		final AttachedFileProvider attachedFileProvider
    		, final String fileName
    		, final boolean versionedAttributes){

    	super();
		if(attachedFileProvider == null){
			throw new IllegalArgumentException(
					"The attachedFileProvider cannot be null!");
		}
		if(fileName == null){
			throw new IllegalArgumentException(
					"The fileName cannot be null!");
		}
		String trimmedFileName = fileName.trim();
		if(trimmedFileName.isEmpty()){
			throw new IllegalArgumentException(
					"The fileName cannot be empty!");
		}
		this.attachedFileProvider  				= attachedFileProvider;
		this.fileName              				= trimmedFileName;
		this.attributeDefinitionMap     		= new HashMap<String, AttributeDefinitionImpl>();
		this.versionedAttributes                = versionedAttributes;
    }

	private void checkInitialized() {
		if(!isInitialized){
			AttachedFile definitionsFile = findFile(fileName, attachedFileProvider);
			// With no matching attached file, the map is left as it is and the provider still
			// counts as initialized.
			if(definitionsFile != null){
				// attribute definitions file found, must be parsed
				File file2Parse = new File(getTempFolder(), fileName);
				// A stale copy from an earlier load or save is removed before storeIntoFile writes
				// the current content.
				if(file2Parse.exists()){
					file2Parse.delete();
				}
				try {
					definitionsFile.storeIntoFile(file2Parse);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				// Get a SAX parser factory.
				SAXParserFactory factory = SAXParserFactory.newInstance();

				try {
				    // do not resolve external entities
				    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				    // Get a new instance of a SAX parser in the factory.
				    SAXParser parser = factory.newSAXParser();

				    // Instantiate a default handler object.
				    AttributeDefinitionHandler handler =
				      new AttributeDefinitionHandler(this);

				    // Parse the input
				    parser.parse(file2Parse, handler);

				} catch (ParserConfigurationException e) {
					throw new RuntimeException(e);
				} catch (SAXException e) {
					throw new RuntimeException(e);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		isInitialized = true;
	}

    private AttachedFile findFile(final String fileName, final AttachedFileProvider attachedFileProvider){
    	AttachedFileHierarchy attachedFiles = attachedFileProvider.getAttachedFiles();
    	List<? extends AbstractFile> files = attachedFiles.getFiles();

    	return findFile(fileName, files);
    }

    private AttachedFile findFile(final String fileName, final List<? extends AbstractFile> files){
    	List<AbstractFile> folders = new LinkedList<AbstractFile>();
    	for (AbstractFile file : files) {
			// Leaves are matched by exact, case-sensitive name and cast to AttachedFile; the
			// result is null when the list holds no matching leaf and no non-leaf entries.
			if(file.isLeaf()){
				if(fileName.equals(file.getName())){
					return (AttachedFile)file;
				}
			}
			else{
				folders.add(file);
			}
		}
    	if(!folders.isEmpty()){
    		return findFile(fileName, folders);
    	}
    	return null;
    }

	@Override
	public List<AttributeDefinition> getAttributeDefinitions() {
		checkInitialized();
		// A fresh list of the live definitions, sorted by compareTo (position, then name);
		// changing the list does not touch the map.
		List<AttributeDefinition> definitionList = new LinkedList<AttributeDefinition>(attributeDefinitionMap.values());
		Collections.sort(definitionList);
		return definitionList;
	}


	@Override
	public AttributeDefinitionImpl addAttributeDefinition(
			final String name
			, final AttributeType type) {

		// The duplicate check and the constructor's checks both run before put, so a failed add
		// leaves the map unchanged.
		if(attributeDefinitionMap.containsKey(name)){
			String msg = StringHelper.concat(
							"There is already an attribute definition with the name: "
							,name);
			throw new IllegalArgumentException(msg);
		}
		AttributeDefinitionImpl newAttributeDefinition = new AttributeDefinitionImpl(name, type, versionedAttributes, this);
		attributeDefinitionMap.put(name, newAttributeDefinition);
		// Every new definition starts with INHERITABLE; when loading, the handler replaces the
		// flags if the file holds flag text.
		newAttributeDefinition.addFlag(AttributeFlag.INHERITABLE);
		return newAttributeDefinition;
	}


	@Override
	public void removeAttributeDefinition(
			final AttributeDefinition attributeDefinition) {

		// Removes by the definition's current name; an absent name leaves the map unchanged.
		attributeDefinitionMap.remove(attributeDefinition.getName());
	}

	@Override
	public void save() {
		// Reuses the temporary path from loading; any old copy is deleted so the export starts
		// from an empty file.
		File definitionsFile = new File(getTempFolder(), fileName);
		if(definitionsFile.exists()){
			definitionsFile.delete();
		}
		try {
			definitionsFile.createNewFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		try {
			// getAttributeDefinitions runs the lazy load if nothing has been read yet; the export
			// also validates the written file against the schema.
			AttributeDefinitionsExport.exportAttributeDefinitions(getAttributeDefinitions(), definitionsFile);
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
		AttachedFile attachedFile =  findFile(fileName, attachedFileProvider);
		// No attached file has this name yet, so one is created with the same name.
		if(attachedFile == null){
			// the file does not exist yet. Must be created
	    	AttachedFileHierarchy attachedFiles = attachedFileProvider.getAttachedFiles();
			attachedFile = attachedFiles.createFile();
			attachedFile.setName(fileName);
			attachedFile.setDescription("Attribute Definition File");
		}

		try {
			// The attached file takes its content from the temporary file just written.
			attachedFile.loadFromFile(definitionsFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	protected void renameAttributeDefinition(final String oldName, final String newName){
		// Checks run in this order: old name present, trimmed new name free, new name not blank.
		// Renaming "size" to "size" therefore throws, because the new name is already a key.
		if(!attributeDefinitionMap.containsKey(oldName)){
			String msg = StringHelper.concat(
							"There is no attribute definition with the name: "
							,oldName);
			throw new IllegalArgumentException(msg);
		}
		if(attributeDefinitionMap.containsKey(newName.trim())){
			String msg = StringHelper.concat(
							"There is already another attribute definition with the name: "
							,newName);
			throw new IllegalArgumentException(msg);
		}
		String trimmedNewName = newName.trim();
		if(trimmedNewName.isEmpty()){
			throw new IllegalArgumentException(
					"The name for an attribute defintion cannot be empty!");
		}
		// The same object is moved under the trimmed key, so lookups by the new name find it.
		AttributeDefinitionImpl attribute2rename = attributeDefinitionMap.remove(oldName);
		attributeDefinitionMap.put(trimmedNewName, attribute2rename);
	}

	private File getTempFolder(){
		File folder = new File(tmpFolder);
		// The folder is created on first use.
		if(!folder.exists()){
			folder.mkdir();
		}
		return folder;
	}

	@Override
	public AttributeDefinition getAttributeDefinition(final String name) {
		checkInitialized();
		// Exact-key lookup after the lazy load; returns null when no definition has that name.
		return attributeDefinitionMap.get(name);
	}
}
