/*
 * Reuses XybAgreementBean to carry a single agreement entry rather than a list.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XybAjcProtocolData extends BaseData {
    public XybAgreementData.XybAgreementBean data;
}
