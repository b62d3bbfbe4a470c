/*
 * Holds a list of agreement entries, each with a code, a name, an HTML url and two int UI
 * positions.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class XybAgreementData extends BaseData {
    public List<XybAgreementBean> data;

    public class XybAgreementBean {

        public String protocolCode;
        public String protocolName;
        public int uiPosEnd;
        public int uiPosStart;
        public String urlHtml;
    }
}
