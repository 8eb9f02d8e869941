/*
 * Base of the bank exchanges, with the stages of an exchange that it records in the EBContext as
 * its process flag.
 */
package kd.ebg.egf.common.framework.bank.impl;

public class AbstractBankXmlImpl extends AbstractImpl {

    public static final int PROCESS_CONNECTION = 1;
    public static final int PROCESS_CONNECTED = 2;
    public static final int PROCESS_PARSE = 3;
}
