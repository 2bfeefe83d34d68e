/*
 * Common contract for models that each produce a Neethi Policy.
 */
package com.zallador.wsstack.wspolicy.datamodel;

import org.apache.neethi.Policy;

public interface PolicyModelInterface {
  public Policy getPolicy();
}
