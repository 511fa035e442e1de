/*
 * Carries a company's companyId, chiName and engName with plain accessors. The only constructor
 * takes all three values, so an empty instance cannot be built with new.
 */
package one.widebox.cloudinventory.dtos;

public class CompanyDto {
    private Long companyId;
    private String chiName;
    private String engName;

    @Override
    public String toString() {
        return "Company{" +
                ", companyId=" + companyId +
                ", chiName='" + chiName + '\'' +
                ", engName='" + engName + '\'' +
                '}';
    }

    /**
     * The three values map one to one onto the Company entity's id, chiName and engName fields.
     */
    public CompanyDto(Long companyId, String chiName, String engName) {
        this.companyId = companyId;
        this.chiName = chiName;
        this.engName = engName;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getChiName() {
        return chiName;
    }

    public void setChiName(String chiName) {
        this.chiName = chiName;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }
}
