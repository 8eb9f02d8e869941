/*
 * Pay attachments stored as rows of aqap_pay_attachment with id, bank_batch_seq_id, file_name,
 * file_path and status. Saving gives a new attachment its id; updating replaces the row of that id.
 */
package kd.ebg.egf.common.repository.file;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.ebg.egf.common.model.file.PayAttachment;

/**
 * Stateless singleton over the attachment entity: each method reads from or writes to the
 * platform's data store directly, and nothing is cached here.
 */
public class PayAttachmentRepository {

    private static final String ENTITY = "aqap_pay_attachment";
    /**
     * Column list used by find; it has to name every column that find reads from a row.
     */
    private static final String FIELDS = "id,bank_batch_seq_id,file_name,file_path,status";
    private static final PayAttachmentRepository instance = new PayAttachmentRepository();

    public static PayAttachmentRepository getInstance() {
        return instance;
    }

    /**
     * Returns attachments whose status is any of the given values, e.g. [0, 2], by passing the
     * whole list as the single parameter of an IN filter.
     */
    public List<PayAttachment> findAttachmentsByStatusId(List<Integer> attachmentStates) {
        return find(QFilter.of("status in (?)", attachmentStates));
    }

    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqId) {
        return find(QFilter.of("bank_batch_seq_id = ?", bankBatchSeqId));
    }

    /**
     * Each attachment is saved with its own call rather than as one batch. The row's id is read
     * back after each save and written onto the attachment, so callers holding the list see the
     * stored ids.
     */
    public void saveAll(List<PayAttachment> attachments) {
        for (PayAttachment attachment : attachments) {
            DynamicObject row = new DynamicObject(ENTITY);
            row.set("id", attachment.getId());
            row.set("bank_batch_seq_id", attachment.getBankBatchSeqId());
            row.set("file_name", attachment.getFileName());
            row.set("file_path", attachment.getFilePath());
            row.set("status", attachment.getStatus());
            SaveServiceHelper.save(new DynamicObject[]{row});
            // The cast requires the saved row's id to be a Long; a non-null id of another type
            // throws ClassCastException.
            attachment.setId((Long) row.get("id"));
        }
    }

    /**
     * Delegates wholesale, so any change to how saveAll maps fields also applies to updates.
     */
    public void updateAll(List<PayAttachment> attachments) {
        saveAll(attachments);
    }

    private List<PayAttachment> find(QFilter filter) {
        // Maps each returned row to a new PayAttachment. id and status are cast from raw values,
        // so a non-null value that is not a Long or an Integer throws ClassCastException.
        return QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray()).stream().map(row -> {
            PayAttachment attachment = new PayAttachment();
            attachment.setId((Long) row.get("id"));
            attachment.setBankBatchSeqId(row.getString("bank_batch_seq_id"));
            attachment.setFileName(row.getString("file_name"));
            attachment.setFilePath(row.getString("file_path"));
            attachment.setStatus((Integer) row.get("status"));
            return attachment;
        }).collect(Collectors.toList());
    }
}
