package com.zallador.wsstack.rm.policy.builders;

import com.zallador.wsstack.rm.RMConstants;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.neethi.Assertion;
import org.apache.neethi.AssertionBuilderFactory;
import org.apache.neethi.builders.AssertionBuilder;

/**
 * Extends {@link AssertionBuilder}, but is not supported in Web Services Stack.
 * 
 */
public class AtMostOnceAssertionBuilder implements AssertionBuilder<OMElement> {

  private String NOT_SUPPORTED_ERROR_MESSAGE = "AtMostOnce assertion is not supported by Web Services Stack!";
  
  /**
   * Throws {@link IllegalArgumentException} when {@link RMConstants.RMPolicy_V11#Q_ELEM_AT_MOST_ONCE_ASSERTION}
   * element is found.
   * 
   * @throws IllegalArgumentException.
   * 
   */
  public Assertion build(OMElement elem, AssertionBuilderFactory fact) throws IllegalArgumentException {
    throw new IllegalArgumentException(NOT_SUPPORTED_ERROR_MESSAGE);
  }

  @Override
  /**
   * At most once assertion is not supported by Web Services Stack.
   * 
   * @return 
   *     Array containing the {@link RMConstants.RMPolicy_V11#Q_ELEM_AT_MOST_ONCE_ASSERTION} element.
   */
  public QName[] getKnownElements() {
    return new QName[] { RMConstants.RMPolicy_V11.Q_ELEM_AT_MOST_ONCE_ASSERTION };
  }

}
