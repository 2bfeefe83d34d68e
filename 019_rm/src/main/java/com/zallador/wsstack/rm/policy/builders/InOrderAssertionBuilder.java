package com.zallador.wsstack.rm.policy.builders;

import com.zallador.wsstack.rm.RMConstants;
import com.zallador.wsstack.rm.policy.RM11PolicyAssertion;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.neethi.Assertion;
import org.apache.neethi.AssertionBuilderFactory;
import org.apache.neethi.builders.AssertionBuilder;
import org.apache.sandesha2.policy.SandeshaPolicyBean;
import org.apache.sandesha2.policy.builders.SandeshaPropertyAssertion;

/**
 * Extends {@link AssertionBuilder}, setting In Order element in the
 * {@link RM11PolicyAssertion}.
 * 
 */
public class InOrderAssertionBuilder implements AssertionBuilder<OMElement> {

  /**
   * Sets In Order according to the {@link RMConstants#RMPolicy_V11.Q_ELEM_IN_ORDER_ASSERTION}.
   * 
   * @return Newly created {@link Assertion} applied to an
   *         {@link RM11PolicyAssertion}.
   */
  public Assertion build(OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {
    return new SandeshaPropertyAssertion() {
      public void apply(SandeshaPolicyBean propertyBean) {
        if (propertyBean instanceof RM11PolicyAssertion) {
          ((RM11PolicyAssertion) propertyBean).setInOrder(true);
        }
      }
    };
  }

  @Override
  public QName[] getKnownElements() {
    return new QName[] { RMConstants.RMPolicy_V11.Q_ELEM_IN_ORDER_ASSERTION };
  }

}
