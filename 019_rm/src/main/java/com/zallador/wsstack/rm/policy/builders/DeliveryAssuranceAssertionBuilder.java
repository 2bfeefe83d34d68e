package com.zallador.wsstack.rm.policy.builders;

import com.zallador.wsstack.rm.policy.RM11PolicyAssertion;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.neethi.Assertion;
import org.apache.neethi.AssertionBuilderFactory;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyEngine;
import org.apache.sandesha2.policy.SandeshaPolicyBean;
import org.apache.sandesha2.policy.builders.SandeshaPropertyAssertion;

/**
 * Extends the Sandesha2 RMAssertionBuilder. Used to build a
 * {@link SandeshaPropertyAssertion} according to the wsrmp:DeliveryAssurance element.
 * 
 */
public class DeliveryAssuranceAssertionBuilder extends org.apache.sandesha2.policy.builders.RMAssertionBuilder {

  /**
   * Applies properties from the policy nested in the wsrmp:DeliveryAssurance
   * element according to the Delivery Assurance type.
   * 
   * @return Newly created {@link Assertion} applied to an
   *         {@link RM11PolicyAssertion}.
   */
  public Assertion build(final OMElement element, AssertionBuilderFactory factory) throws IllegalArgumentException {
    return new SandeshaPropertyAssertion() {
      public void apply(SandeshaPolicyBean propertyBean) {
        // Only RM 1.1 beans carry delivery assurance. Other beans return here untouched, and the
        // nested policy is not parsed for them.
        if (!(propertyBean instanceof RM11PolicyAssertion)) {
          return;
        }
        // The nested policy is parsed on each apply, not at build time, so a malformed one only
        // fails when applied. The first child is taken to be the wsp:Policy.
        Policy policy = PolicyEngine.getPolicy(element.getFirstElement());
        List<PolicyComponent> policyComponents = policy.getPolicyComponents();

        // An empty nested policy is rejected. The flag is set only after this check, so a failed
        // apply leaves deliveryAssuranceSet unchanged.
        if (policyComponents == null || policyComponents.size() == 0) {
          throw new IllegalArgumentException("<wsrmp:DeliveryAssurance> element could not be empty!");
        }
        ((RM11PolicyAssertion) propertyBean).setDeliveryAssuranceSet(true);

        // Every nested component must be a SandeshaPropertyAssertion, or the cast throws
        // ClassCastException. Components apply in document order, so a later type overwrites an
        // earlier one.
        for (PolicyComponent component : policy.getPolicyComponents()) {
          ((SandeshaPropertyAssertion) component).apply(propertyBean);
        }
      }
    };
  }

  @Override
  public QName[] getKnownElements() {
    return new QName[] { new QName("http://docs.oasis-open.org/ws-rx/wsrmp/200702", "DeliveryAssurance") };
  }
}
