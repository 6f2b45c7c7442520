/*
 * Lets expression evaluation check whether a wrapped attribute carries the INHERITED flag.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeFlag;

import org.eclipse.core.expressions.PropertyTester;

public class AttributeInheritedPropertyTester extends PropertyTester {

  public AttributeInheritedPropertyTester() {
    super();
  }

  /**
   * Only an AttributeWrapper whose attribute has the INHERITED flag yields true. Any other
   * receiver gives false, and the property, arguments and expected value are ignored.
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (receiver instanceof AttributeWrapper) {
      Attribute att  = ((AttributeWrapper) receiver).getAtt();
      if (att.getFlag(AttributeFlag.INHERITED)) {
        return true;    
      }                        
    }
    return false;
  }
}
