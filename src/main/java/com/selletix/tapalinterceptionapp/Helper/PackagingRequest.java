package com.selletix.tapalinterceptionapp.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PackagingRequest extends c.a.a.v.l {
    final ArrayList packagingList;

    PackagingRequest(PackagingPollTask pollTask, int method, String url, c.a.a.o.b listener, c.a.a.o.a errorListener, ArrayList packagingList) {
        super(method, url, listener, errorListener);
        this.packagingList = packagingList;
    }

    @Override
    protected Map<String, String> o() {
        Map<String, String> params = new HashMap();
        params.put("data", ((JSONObject) packagingList.get(packagingList.size() - 1)).toString());
        return params;
    }
}
