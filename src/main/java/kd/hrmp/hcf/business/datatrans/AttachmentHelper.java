/*
 * Binds an attachment row to a history entry and saves it, giving it a new id when it has none.
 * getInstance hands out one shared instance, which holds no state.
 */
package kd.hrmp.hcf.business.datatrans;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hcf.constants.Constants;

/**
 * 历史记录的附件
 */
public class AttachmentHelper {

    private static final AttachmentHelper INSTANCE = new AttachmentHelper();

    public static AttachmentHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the attachment row bound to the history entry.
     */
    public void uploadAttachment(Long hisEntryId, DynamicObject attachment) {
        // entryid is overwritten on every call, so saving the same row for another entry rebinds
        // it.
        attachment.set("entryid", hisEntryId);
        // A zero id marks a row never saved. A nonzero id is kept, so the row with that id is
        // saved again.
        if (attachment.getLong("id") == 0L) {
            attachment.set("id", ORM.create().genLongId(Constants.HCF_CANATTACHMENT));
        }
        new HRBaseServiceHelper(Constants.HCF_CANATTACHMENT).saveOne(attachment);
    }
}
