/*
 * SAX handler that rebuilds attribute definitions from the XML layout written by
 * AttributeDefinitionsExport. currentElement tracks where the parser is, so characters buffers
 * text only inside flags and attr_value. A definition is registered with the provider as soon as
 * its attribute_definition start tag is read, using that tag's XML attributes; the end tags of
 * flags, attr_value and attribute_definition then apply the buffered flag text and the collected
 * choice values to it. The expected nesting is attribute_definitions, then attribute_definition,
 * then flags and attr_values, then attr_value.
 */
package com.obbebex.ite.model.common.impl.attributes.definitions.xml;

import com.obbebex.ite.model.common.api.attributes.AttributeFlag;
import com.obbebex.ite.model.common.api.attributes.AttributeType;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinition;
import com.obbebex.ite.model.common.api.attributes.definitions.AttributeDefinitionProvider;
import com.obbebex.ite.model.common.api.attributes.definitions.FieldType;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttributeDefinitionHandler
	extends DefaultHandler{

	/**
	 * Null until the first recognised element opens; characters reads it without a null check.
	 */
	private String                           currentElement                           = null;
	private AttributeDefinition              currentDefinition;
	/**
	 * A fresh list for each definition, applied in one call at the definition's end tag.
	 */
	private List<String>                     possibleChoiceValuesForCurrentDefinition;
	/**
	 * Appended to rather than replaced, because SAX may deliver one element's text across several
	 * characters calls; null between text-bearing elements.
	 */
	private StringBuilder                    currentText                              = null;
	private final AttributeDefinitionProvider  attributeDefinitionProvider;

	public AttributeDefinitionHandler(final AttributeDefinitionProvider attributeDefinitionProvider) {
		super();
		this.attributeDefinitionProvider = attributeDefinitionProvider;
	}


	@Override
	public void startElement(final String uri, final String localName,
			final String qName, final Attributes attributes) throws SAXException {

		if (qName.equals(XMLElements.ATTRIBUTE_DEFINITION_LIST)) {
			currentElement = XMLElements.ATTRIBUTE_DEFINITION_LIST;
		}
		else if (qName.equals(XMLElements.ATTRIBUTE_DEFINITION)) {
			currentElement                                 = XMLElements.ATTRIBUTE_DEFINITION;
			possibleChoiceValuesForCurrentDefinition       = new LinkedList<String>();
			String name         = attributes.getValue(XMLAttributes.NAME);
			String type         = attributes.getValue(XMLAttributes.TYPE);
			String fieldType    = attributes.getValue(XMLAttributes.FIELD_TYPE);
			String defaultValue = attributes.getValue(XMLAttributes.DEFAULT_VALUE);
			String position     = attributes.getValue(XMLAttributes.POSITION);

			AttributeType concreteType                     = AttributeType.parseType(type);

			// The definition is in the provider's map before the remaining attributes are applied,
			// so a later exception here leaves a partly filled definition registered.
			currentDefinition                              = attributeDefinitionProvider.addAttributeDefinition(name, concreteType);
			currentDefinition.setFieldType(FieldType.parseType(fieldType));
			// The export writes default_value for every definition; an empty value leaves the
			// default unset.
			if(!defaultValue.isEmpty()){
				currentDefinition.setDefaultValue(defaultValue);
			}
			// A missing or empty position leaves the definition at position 0; non-numeric text
			// makes parseInt throw NumberFormatException.
			if(position != null && !position.isEmpty()){
				int positionAsInt = Integer.parseInt(position);
				currentDefinition.setPosition(positionAsInt);
			}
		}
		else if (qName.equals(XMLElements.FLAGS)) {
			currentElement = XMLElements.FLAGS;
		}
		else if (qName.equals(XMLElements.VALUE_LIST)) {
			currentElement = XMLElements.VALUE_LIST;
		}
		else if (qName.equals(XMLElements.VALUE)) {
			currentElement = XMLElements.VALUE;
		}
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String qName) throws SAXException {

		if (qName.equals(XMLElements.ATTRIBUTE_DEFINITION_LIST)) {
			currentElement = null;
		}
		else if (qName.equals(XMLElements.ATTRIBUTE_DEFINITION)) {
			// Passing all values at once lets setPossibleChoiceValues test-convert the whole list
			// before replacing anything.
			currentDefinition.setPossibleChoiceValues(possibleChoiceValuesForCurrentDefinition);
			currentElement = XMLElements.ATTRIBUTE_DEFINITION_LIST;
		}
		else if (qName.equals(XMLElements.FLAGS)) {
			// Flags are stored as one number: text " 3 " is trimmed to "3", parsed to 3L and
			// decoded by AttributeFlag.parseFlags. Empty text keeps the INHERITABLE flag set by
			// addAttributeDefinition.
			if(currentText != null){
				String value = currentText.toString().trim();
				if(!value.isEmpty()){
					long flags = Long.parseLong(value);
					Set<AttributeFlag> parsedFlags = AttributeFlag.parseFlags(flags);
					currentDefinition.setFlags(parsedFlags);
				}
			}
			// Reset so the next text-bearing element starts with an empty buffer.
			currentText = null;
			currentElement = XMLElements.ATTRIBUTE_DEFINITION;
		}
		else if (qName.equals(XMLElements.VALUE_LIST)) {
			currentElement = XMLElements.ATTRIBUTE_DEFINITION;
		}
		else if (qName.equals(XMLElements.VALUE)) {
			if(currentText != null){
				// An empty attr_value element produces no characters call, so it adds no choice
				// value.
				possibleChoiceValuesForCurrentDefinition.add(currentText.toString().trim());
			}
			currentText = null;
			currentElement = XMLElements.VALUE_LIST;
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {


		// Whitespace between structural elements is ignored; only flags and attr_value text is
		// kept.
		if(currentElement.equalsIgnoreCase(XMLElements.FLAGS)
				|| currentElement.equalsIgnoreCase(XMLElements.VALUE)){
			if(currentText == null){
				currentText = new StringBuilder();
			}
			currentText.append(ch, start, length);
		}
	}
}
