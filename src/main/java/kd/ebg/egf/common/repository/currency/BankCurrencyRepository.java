/*
 * Reads bank-currency mapping records of the `aqap_bank_currency` entity. Each record links an ISO
 * currency code (`number`) and a bank version number to the bank's own currency code. Lookups run
 * both ways: `findByBankVersionIDAndBankCurrency` goes from a bank code to the ISO key, `findOne`
 * from the ISO key to the bank code, and `existsById` tests presence by that same key. One eagerly
 * built instance is shared through `getInstance`; it holds no state beyond the entity name and
 * select list.
 */
package kd.ebg.egf.common.repository.currency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.currency.BankCurrency;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;

public class BankCurrencyRepository {

    private String BANK_CURRENCY_ENTITY = "aqap_bank_currency";
    private String selectProperties = "number,bank_currency,bank_version.number";
    private static BankCurrencyRepository instance = new BankCurrencyRepository();

    public static BankCurrencyRepository getInstance() {
        return instance;
    }

    /**
     * Never returns null. When a row matches the version and bank code, the key takes that row's
     * `number` and version and `bankCurrency` is set. Otherwise the key falls back to the inputs
     * and `setBankCurrency` is never called. Example: version "V1" and bank code "01" with no row
     * gives a key with `isoCode` "01" and `versionId` "V1". `customID` is not used.
     */
    public BankCurrency findByBankVersionIDAndBankCurrency(String bankVersionID, String bankCurrency, String customID) {
        BankCurrency bc = new BankCurrency();

        QFilter filter = QFilter.of("bank_version.number = ? and bank_currency = ?", bankVersionID, bankCurrency);

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(BANK_CURRENCY_ENTITY, selectProperties, filter.toArray());
        BankCurrencyKey key = new BankCurrencyKey();
        if (dynamicObject != null) {
            String isoCode = dynamicObject.getString("number");
            String bankCurr = dynamicObject.getString("bank_currency");
            String bankVersionId = dynamicObject.getString("bank_version.number");
            bc.setBankCurrency(bankCurr);

            key.setIsoCode(isoCode);
            key.setBankVersionId(bankVersionId);
        } else {
            key.setIsoCode(bankCurrency);
            key.setBankVersionId(bankVersionID);
        }
        bc.setKey(key);

        return bc;
    }

    public List<BankCurrency> findByBankVersionId(String bankVersionId, String customID) {
        return findAll().stream().filter(c -> bankVersionId.equals(c.getKey().getBankVersionId())).collect(Collectors.toList());
    }

    /**
     * `customID` is ignored; every record is returned.
     */
    public List<BankCurrency> findAllByCutomID(String customID) {
        return findAll();
    }

    public List<BankCurrency> findAllByCutomIDAndBankVersionIn(String customID, List<String> bankVersions) {
        return findAll().stream().filter(c -> bankVersions.contains(c.getKey().getBankVersionId())).collect(Collectors.toList());
    }

    public List<BankCurrency> findAll() {
        List<BankCurrency> bankCurrencyList = new ArrayList<>(1);
        // A null filter loads every record of the entity. An absent or empty result yields an
        // empty list rather than null.
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(BANK_CURRENCY_ENTITY, selectProperties, null);
        if (map == null || map.size() <= 0) {
            return bankCurrencyList;
        }
        for (Map.Entry<Object, DynamicObject> entry : map.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            BankCurrency bankCurrency = new BankCurrency();

            String isoCode = dynamicObject.getString("number");
            String bankCurr = dynamicObject.getString("bank_currency");
            String bankVersionId = dynamicObject.getString("bank_version.number");
            bankCurrency.setBankCurrency(bankCurr);
            BankCurrencyKey key = new BankCurrencyKey();
            key.setIsoCode(isoCode);
            key.setBankVersionId(bankVersionId);

            bankCurrency.setKey(key);
            bankCurrencyList.add(bankCurrency);
        }

        return bankCurrencyList;
    }

    /**
     * Selects only `bank_currency`, so the returned object never has a key set. Returns null when
     * no row matches and uses the first row when several do.
     */
    public BankCurrency findOne(BankCurrencyKey key) {
        BankCurrency bankCurrency = null;
        String selectFields = "bank_currency";

        QFilter filter = QFilter.of("number=? and bank_version.number=?", key.getIsoCode(), key.getBankVersionId());
        List<DynamicObject> dynamicObjectList = QueryCacheUtil.getDynamicObjectListNoCache(BANK_CURRENCY_ENTITY, selectFields, filter.toArray());

        if (dynamicObjectList != null && dynamicObjectList.size() > 0) {
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            bankCurrency = new BankCurrency();
            bankCurrency.setBankCurrency(dynamicObject.getString("bank_currency"));
        }

        return bankCurrency;
    }

    /**
     * Returns the raw row rather than a `BankCurrency`, filtered by primary id.
     */
    public DynamicObject findByID(Long id) {

        QFilter filter = QFilter.of("id=?", id);
        return QueryServiceHelper.queryOne(BANK_CURRENCY_ENTITY, selectProperties, filter.toArray());
    }

    /**
     * Matches on the key's ISO code and bank version number, not on an id.
     */
    public boolean existsById(BankCurrencyKey key) {

        QFilter filter = QFilter.of("number=? and bank_version.number=?", key.getIsoCode(), key.getBankVersionId());
        return QueryServiceHelper.exists(BANK_CURRENCY_ENTITY, filter.toArray());
    }


}
