/*
 * Builds an RMPolicyAssertion bean from an RMAssertion element in the 2005/02 rm/policy namespace.
 * An element with no children returns a bean with only its defaults. If the first child is a
 * Policy element, that nested policy's components are applied. Otherwise each child is built
 * through the factory and applied, so settings reach the same bean either way.
 */
package com.zallador.wsstack.rm.policy.builders;

import com.zallador.wsstack.rm.policy.RMPolicyAssertion;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.neethi.Assertion;
import org.apache.neethi.AssertionBuilderFactory;
import org.apache.neethi.Constants;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.apache.sandesha2.policy.builders.SandeshaPropertyAssertion;

/**
 * Extends the Sandesha2 RMAssertionBuilder. Adds support for
 * RMPolicyAssertion creation.
 * 
 */
public class RMAssertionBuilder extends org.apache.sandesha2.policy.builders.RMAssertionBuilder {

  @Override
  /**
   * @return RMPolicyAssertion object from the given OMElement.
   */
  public Assertion build(OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {

    RMPolicyAssertion propertyBean = new RMPolicyAssertion();
    OMElement first = element.getFirstElement();
    if (first == null) {
      return propertyBean;
    }
    String localName = first.getLocalName();
    // The test compares only the local name, so a Policy child in any namespace takes the nested
    // path. Only the first child decides the path. For example, an InactivityTimeout child with
    // Milliseconds="600000" first takes the else branch, where a builder such as
    // InactivityTimeoutAssertionBuilder parses it to 600000.
    if (localName.equals(Constants.Q_ELEM_POLICY.getLocalPart())) {
      Policy policy = PolicyEngine.getPolicy(element.getFirstElement());
      for (PolicyComponent component : policy.getPolicyComponents()) {
        ((SandeshaPropertyAssertion) component).apply(propertyBean);
      }
    } else {
      // No nested policy: each child element is built into an assertion directly
      Iterator<OMElement> rmAssertionChilds = element.getChildElements();
      while (rmAssertionChilds.hasNext()) {
        OMElement currentElement = rmAssertionChilds.next();
        // The factory chooses the builder by the child's QName. A builder that returns an
        // Assertion which is not a SandeshaPropertyAssertion makes this cast throw
        // ClassCastException.
        SandeshaPropertyAssertion currentElementAssertion = (SandeshaPropertyAssertion) factory
            .build(currentElement);
        currentElementAssertion.apply(propertyBean);
      }
    }
    return propertyBean;
  }

  public QName[] getKnownElements() {
    // This registers the 2005/02 namespace, apart from RM11AssertionBuilder's wsrmp namespace, so
    // the two builders handle different elements.
    return new QName[] { new QName("http://schemas.xmlsoap.org/ws/2005/02/rm/policy", "RMAssertion") };
  }
}
