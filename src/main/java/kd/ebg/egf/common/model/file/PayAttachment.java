/*
 * An attachment of a cross-border payment batch, with its processing status.
 */
package kd.ebg.egf.common.model.file;

/**
 * A mutable holder with no logic. Every field starts as null and changes only through its setter.
 */
public class PayAttachment {

    /**
     * The id and status are boxed, so an unset value reads as null, and unboxing it into an int
     * throws NullPointerException.
     */
    private Long id;
    private String bankBatchSeqId;
    /**
     * The file name and file path are kept apart; the class neither joins nor checks them.
     */
    private String fileName;
    private String filePath;
    private Integer status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
