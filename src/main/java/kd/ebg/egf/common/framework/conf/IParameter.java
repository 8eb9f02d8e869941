/*
 * The bank parameters of the bank login being served, handed in by the library's caller on the
 * EBContext.
 */
package kd.ebg.egf.common.framework.conf;

public interface IParameter {

    String getBankParameter(String name);
}
