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
 * Extends {@link AssertionBuilder}. Used to build a new {@link SandeshaPropertyAssertion}
 * which marks sequence transport security in the {@link RM11PolicyAssertion}.
 * 
 */
public class SequenceTransportSecurityAssertionBuilder implements AssertionBuilder<OMElement> {

  @Override
  /**
   * Enables the sequence transport security property of the applied {@link SandeshaPolicyBean}
   * through {@link RM11PolicyAssertion#setSequenceTransportSecuritySet(boolean)}.
   * 
   * @return 
   *   Instance of {@link SandeshaPropertyAssertion}.
   */
  public Assertion build(OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {

    return new SandeshaPropertyAssertion() {

      public void apply(SandeshaPolicyBean bean) {
        if (bean instanceof RM11PolicyAssertion) {
            ((RM11PolicyAssertion) bean).setSequenceTransportSecuritySet(true);
        } 
      }
    };

  }

  @Override
  /**
   * Supported element by assertion builder is {@link RMConstants#RMPolicy_V11#Q_ELEM_SEQUENCE_TRANSPORT_SECURITY_ASSERTION}.
   * 
   * @return 
   *     An array containing all elements with a {@link QName}.
   */
  public QName[] getKnownElements() {
    return new QName[] { RMConstants.RMPolicy_V11.Q_ELEM_SEQUENCE_TRANSPORT_SECURITY_ASSERTION };
  }

}
