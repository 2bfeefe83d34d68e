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
 * Extends {@link AssertionBuilder}. Used to build
 * {@link SandeshaPropertyAssertion} according to SequenceSTR 
 * {@link RMConstants#RMPolicy_V11#Q_ELEM_SEQUENCE_STR_ASSERTION}
 * element.
 * 
 */
public class SequenceSTRAssertionBuilder implements AssertionBuilder<OMElement> {

  @Override
  /**
   * Sets and enables Rampart security manager and records sequenceSTR policy.
   * 
   * @return 
   *   Newly created RM 1.1 {@link Assertion}.
   */
  public Assertion build(OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {

    return new SandeshaPropertyAssertion() {

      public void apply(SandeshaPolicyBean bean) {
        bean.setSecurityManagerClass("org.apache.sandesha2.security.rampart.RampartBasedSecurityManager");
        if (bean instanceof RM11PolicyAssertion) {
            ((RM11PolicyAssertion) bean).setSequenceSTRSet(true);
        } 
      }
    };

  }

  @Override
  /**
   * Supported element is {@link RMConstants#RMPolicy_V11#Q_ELEM_SEQUENCE_STR_ASSERTION}.
   * 
   * @return 
   *     An array containing all elements with a {@link QName} which are supported.
   */
  public QName[] getKnownElements() {
    return new QName[] { RMConstants.RMPolicy_V11.Q_ELEM_SEQUENCE_STR_ASSERTION };
  }

}
