package com.zallador.wsstack.rm.policy.builders;

import com.zallador.wsstack.rm.RMConstants;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.neethi.Assertion;
import org.apache.neethi.AssertionBuilderFactory;
import org.apache.neethi.builders.AssertionBuilder;
import org.apache.sandesha2.policy.SandeshaPolicyBean;
import org.apache.sandesha2.policy.builders.SandeshaPropertyAssertion;

/**
 * Extends {@link AssertionBuilder}. Used to build
 * {@link SandeshaPropertyAssertion} according to the
 * {@link RMConstants#RMPolicy_V10#Q_ELEM_BASE_RETRANS_INTERVAL}
 * element.
 * 
 */
public class BaseRetransmissionIntervalAssertionBuilder implements AssertionBuilder<OMElement> {

  @Override
  /**
   * Supported element is {@link RMConstants#RMPolicy_V10#Q_ELEM_BASE_RETRANS_INTERVAL}.
   * 
   * @return 
   *     An array containing all elements with a {@link QName} which are supported.
   */
  public QName[] getKnownElements() {
    return new QName[] { RMConstants.RMPolicy_V10.Q_ELEM_BASE_RETRANS_INTERVAL };
  }

  @Override
  /*
   *  Applies properties to {@link SandeshaPolicyBean} by the {@link RMConstants}
   * further parsing the {@link RMConstants#RMPolicy_V10.Q_ELEM_BASE_RETRANS_INTERVAL} element.
   * 
   * @return 
   *   Newly created {@link Assertion} based on the {@link SandeshaPropertyAssertion}.
   */
  public Assertion build(OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {

    long value = Long.parseLong(element.getAttributeValue(RMConstants.RMPolicy_V10.Q_ATTR_MILLISECONDS));

    return new SandeshaPropertyAssertion() {

      public void apply(SandeshaPolicyBean bean) {
        bean.setRetransmissionInterval(value);
      }
    };
  }

}
