/*
 * Maps server CompanyDto objects onto stored Company rows and reads them back. saveOrUpdate runs
 * convert, which starts from the stored copy with the dto's companyId (or an empty Company), sets
 * the id when it is missing and overwrites both names, then upserts the result through
 * BaseDBHelper. Reads return detached copies.
 */
package one.widebox.cloudinventory.db;

import android.os.Handler;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.cloudinventory.dtos.CompanyDto;
import one.widebox.cloudinventory.entities.Company;

public class CompanyHelper extends BaseDBHelper {
    private Company convert(CompanyDto companyDto) {
        Company company = findById(Company.class, companyDto.getCompanyId());
        // findById signals a miss with a null id, so only new rows take their id from the dto.
        if (company.getId() == null) {
            company.setId(companyDto.getCompanyId());
        }
        company.setChiName(companyDto.getChiName());
        company.setEngName(companyDto.getEngName());

        return company;
    }

    public void saveOrUpdate(CompanyDto companyDto, Handler handler) {
        Company company = convert(companyDto);
        saveOrUpdate(company, handler);
    }

    public Company findCompany(Long id) {
        return findById(Company.class, id);
    }


    /**
     * Copies every Company row out of Realm before closing, so the list stays usable afterwards;
     * an empty table gives an empty list.
     */
    public List<Company> listCompany() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Company> all = realm.where(Company.class).findAll();
        List<Company> result = realm.copyFromRealm(all);
        realm.close();
        return result;
    }
}
