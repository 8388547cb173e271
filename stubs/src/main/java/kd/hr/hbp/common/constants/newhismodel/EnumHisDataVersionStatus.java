/* Plain stand-in for the platform's history version statuses. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {

    EFFECTING("1");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
