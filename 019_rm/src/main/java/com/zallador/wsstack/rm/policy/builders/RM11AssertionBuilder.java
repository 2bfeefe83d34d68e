/*
 * Builds an RM11PolicyAssertion bean from an RMAssertion element in the 200702 wsrmp namespace. It
 * reads the Optional attribute, parses the first child as a nested policy, and has each policy
 * component apply its setting to that one bean.
 */
package com.zallador.wsstack.rm.policy.builders;

import com.zallador.wsstack.rm.policy.RM11PolicyAssertion;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.neethi.Assertion;
import org.apache.neethi.AssertionBuilderFactory;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.apache.sandesha2.policy.builders.SandeshaPropertyAssertion;

/**
 * Extends the Sandesha2 RMAssertionBuilder. Adds support for
 * RM11PolicyAssertion creation.
 * 
 * 
 */
public class RM11AssertionBuilder extends org.apache.sandesha2.policy.builders.RMAssertionBuilder {

  @Override
  /**
   * @return RM11PolicyAssertion object from the given OMElement. A wsrmp:RMAssertion
   *         element MUST be passed!
   */
  public Assertion build(OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {

    RM11PolicyAssertion propertyBean = new RM11PolicyAssertion();

    // The Optional attribute is looked up in the 2004/09 policy namespace. When it is absent, the
    // bean keeps its own default.
    String optional = element.getAttributeValue(new QName("http://schemas.xmlsoap.org/ws/2004/09/policy",
        "Optional"));
    if (optional != null) {
      // Boolean.valueOf gives true only for "true" in any letter case. For example, "1" or "yes"
      // both set false.
      propertyBean.setOptional(Boolean.valueOf(optional));
    }

    Policy policy = PolicyEngine.getPolicy(element.getFirstElement());

    // Each component must be a SandeshaPropertyAssertion, or the cast throws ClassCastException.
    // Components apply in the order the policy returns them, so a later one overwrites an earlier
    // value for the same property.
    for (PolicyComponent component : policy.getPolicyComponents()) {
      ((SandeshaPropertyAssertion) component).apply(propertyBean);
    }

    return propertyBean;

  }

  @Override
  public QName[] getKnownElements() {
    return new QName[] { new QName("http://docs.oasis-open.org/ws-rx/wsrmp/200702", "RMAssertion") };
  }
}
