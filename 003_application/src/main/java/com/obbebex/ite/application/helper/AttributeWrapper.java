/*
 * Pairs an attribute with a provider so that both travel together as one selectable object. Both
 * references are set only in the constructor and never replaced.
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.model.common.api.attributes.Attribute;
import com.obbebex.ite.model.common.api.attributes.AttributeProvider;

public class AttributeWrapper {

  private Attribute         att;
  private AttributeProvider prov;

  public AttributeWrapper(Attribute att, AttributeProvider prov) {
    super();
    this.att = att;
    this.prov = prov;
  }

  public Attribute getAtt() {
    return att;
  }

  public AttributeProvider getProv() {
    return prov;
  }

}
