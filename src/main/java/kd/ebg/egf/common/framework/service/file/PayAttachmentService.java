/*
 * Gives callers one shared entry point for reading and writing PayAttachment records, passing
 * every query and write to the singleton PayAttachmentRepository. Reads go straight through, while
 * each batch write runs inside its own new transaction handle, and a repository failure is marked
 * for rollback and rethrown as a service exception with a localized message, as is a failure to
 * close (commit) the handle.
 */
package kd.ebg.egf.common.framework.service.file;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.file.PayAttachment;
import kd.ebg.egf.common.repository.file.PayAttachmentRepository;

public class PayAttachmentService {

    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * same repository reference.
     */
    private static PayAttachmentService instance = new PayAttachmentService();

    private PayAttachmentRepository payAttachmentRepository = PayAttachmentRepository.getInstance();

    public static PayAttachmentService getInstance() {
        return instance;
    }

    public List<PayAttachment> findAttachmentsByStatusId(List<Integer> attachmentStates) {
        return payAttachmentRepository.findAttachmentsByStatusId(attachmentStates);
    }

    public void saveAttachments(List<PayAttachment> lists) {
        // A fresh handle per call keeps this batch apart from any transaction the caller already
        // has open; a failure marks only this handle for rollback before close runs in finally.
        TXHandle requiresNew = TX.requiresNew();
        try {
            payAttachmentRepository.saveAll(lists);
        } catch (Exception ex) {
            requiresNew.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常。", "AttachmentService_0", "ebg-egf-common"), ex);
        } finally {
            try {
                requiresNew.close();
            } catch (Throwable throwable) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常。", "AttachmentService_0", "ebg-egf-common"), throwable);
            }
        }

    }

    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqId) {
        return payAttachmentRepository.findByBankBatchSeqId(bankBatchSeqId);
    }

    /**
     * Same transaction pattern as saveAttachments and the same message key, so update failures
     * surface with the same text as save failures.
     */
    public void updateAll(List<PayAttachment> lists) {
        TXHandle requiresNew = TX.requiresNew();
        try {
            payAttachmentRepository.updateAll(lists);
        } catch (Exception ex) {
            requiresNew.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常。", "AttachmentService_0", "ebg-egf-common"), ex);
        } finally {
            try {
                requiresNew.close();
            } catch (Throwable throwable) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常。", "AttachmentService_0", "ebg-egf-common"), throwable);
            }
        }

    }
}
