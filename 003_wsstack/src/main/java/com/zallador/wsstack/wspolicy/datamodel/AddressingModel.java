/*
 * Supplies the addressing policy by fetching a CustomPolicy from PolicyFactory and returning its
 * Neethi Policy; the class keeps no state of its own.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import com.zallador.wsstack.wspolicy.CustomPolicy;
import com.zallador.wsstack.wspolicy.PolicyFactory;

import org.apache.neethi.Policy;

public class AddressingModel implements PolicyModelInterface {
  public AddressingModel() {
    // nothing
  }
  @Override
  public Policy getPolicy() {
    CustomPolicy adressingPoliciy = PolicyFactory.getAddressingPolicy();
    return adressingPoliciy.getPolicy();
  }  
}
