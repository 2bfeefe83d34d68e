/*
 * Holds the names used to read and write WS-RM policy assertions, grouped by spec version: one
 * nested interface for the 2005/02 policy namespace and one for the 2007/02 namespace. Each group
 * declares a namespace URI, a default prefix and element local names, then builds QName constants
 * from them so callers can compare or write qualified elements directly. Interface fields are
 * implicitly public, static and final, so every value here is a compile-time or class-init
 * constant.
 */
package com.zallador.wsstack.rm;

import javax.xml.namespace.QName;

/**
 * A class to collect RM/Sandesha related constants.
 */
public interface RMConstants {

    /**
     * A class name held as text rather than a class literal, so this interface compiles and loads
     * without that class being present.
     */
    String RAMPART_SECURITY_MANAGER_CLASS_NAME = "org.apache.sandesha2.security.rampart.RampartBasedSecurityManager";

    /**
     * RM WS/Policy assertions version 2005.02
     */
    public interface RMPolicy_V10 {

        /** RMPolicy namespace */
        String NS_URI = "http://schemas.xmlsoap.org/ws/2005/02/rm/policy";

        /** Default namespace prefix */
        String NS_PEFIX = "wsrm";

        /** Assertion element */
        String ELEM_RMASSERTION = "RMAssertion";

        /** Inactivity timeout property */
        String ELEM_INACTIVITY_TIMEOUT = "InactivityTimeout";

        /** Retransmission interval */
        String ELEM_BASE_RETRANS_INTERVAL = "BaseRetransmissionInterval";

        /** Backoff algorithm */
        String ELEM_EXP_BACKOFF = "ExponentialBackoff";

        /** Acknowledgment interval */
        String ELEM_ACK_INTERVAL = "AcknowledgementInterval";

        /** Common attribute */
        String ATTR_MILLISECONDS = "Milliseconds";

        /* Qualified versions */
        QName Q_ELEM_RMASSERTION = new QName(NS_URI, ELEM_RMASSERTION, NS_PEFIX);
        /**
         * Each QName here joins NS_URI, a local name and the default prefix; the prefix is only a
         * hint when writing, since QName equality compares just namespace and local part.
         */
        QName Q_ELEM_INACTIVITY_TIMEOUT = new QName(NS_URI, ELEM_INACTIVITY_TIMEOUT, NS_PEFIX);
        QName Q_ELEM_BASE_RETRANS_INTERVAL = new QName(NS_URI, ELEM_BASE_RETRANS_INTERVAL, NS_PEFIX);
        QName Q_ELEM_EXP_BACKOFF = new QName(NS_URI, ELEM_EXP_BACKOFF, NS_PEFIX);
        QName Q_ELEM_ACK_INTERVAL = new QName(NS_URI, ELEM_ACK_INTERVAL, NS_PEFIX);
        /**
         * Built with the one-argument constructor, so the attribute has no namespace and no
         * prefix, as unprefixed XML attributes do.
         */
        QName Q_ATTR_MILLISECONDS = new QName(ATTR_MILLISECONDS);
    }

    /**
     * RM WS-Policy assertions version 2007.02
     */
    public interface RMPolicy_V11 {

        /** RMPolicy namespace */
        String NS_URI = "http://docs.oasis-open.org/ws-rx/wsrmp/200702";

        /** Default namespace prefix */
        String NS_PEFIX = "wsrmp";

        /** Assertion element */
        String ELEM_RMASSERTION = "RMAssertion";

        /** Assertion element */
        String ELEM_SEQUENCE_STR_ASSERTION = "SequenceSTR";

        /** Assertion element */
        String ELEM_SEQUENCE_TRANSPORT_SECURITY_ASSERTION = "SequenceTransportSecurity";

        /** Assertion element */
        String ELEM_DELIVERY_ASSURANCE_ASSERTION = "DeliveryAssurance";

        /** Assertion element */
        String ELEM_EXACTLY_ONCE_ASSERTION = "ExactlyOnce";

        /** Assertion element */
        String ELEM_AT_LEAST_ONCE_ASSERTION = "AtLeastOnce";

        /** Assertion element */
        String ELEM_AT_MOST_ONCE_ASSERTION = "AtMostOnce";

        /** Assertion element */
        String ELEM_IN_ORDER_ASSERTION = "InOrder";

        /* Qualified versions */
        QName Q_ELEM_RMASSERTION = new QName(NS_URI, ELEM_RMASSERTION, NS_PEFIX);
        /**
         * RMAssertion shares its local name with the 2005 version, so only the namespace URI tells
         * the two assertions apart in QName comparisons.
         */
        QName Q_ELEM_SEQUENCE_STR_ASSERTION = new QName(NS_URI, ELEM_SEQUENCE_STR_ASSERTION, NS_PEFIX);
        QName Q_ELEM_SEQUENCE_TRANSPORT_SECURITY_ASSERTION = new QName(NS_URI, ELEM_SEQUENCE_TRANSPORT_SECURITY_ASSERTION, NS_PEFIX);
        QName Q_ELEM_DELIVERY_ASSURANCE_ASSERTION = new QName(NS_URI, ELEM_DELIVERY_ASSURANCE_ASSERTION, NS_PEFIX);
        QName Q_ELEM_EXACTLY_ONCE_ASSERTION = new QName(NS_URI, ELEM_EXACTLY_ONCE_ASSERTION, NS_PEFIX);
        QName Q_ELEM_AT_LEAST_ONCE_ASSERTION = new QName(NS_URI, ELEM_AT_LEAST_ONCE_ASSERTION, NS_PEFIX);
        QName Q_ELEM_AT_MOST_ONCE_ASSERTION = new QName(NS_URI, ELEM_AT_MOST_ONCE_ASSERTION, NS_PEFIX);
        QName Q_ELEM_IN_ORDER_ASSERTION = new QName(NS_URI, ELEM_IN_ORDER_ASSERTION, NS_PEFIX);
    }
}
