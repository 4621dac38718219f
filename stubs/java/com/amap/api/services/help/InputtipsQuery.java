// Stand-in for the AMap SDK's InputtipsQuery: the typed keyword (the city is not used).
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword == null ? "" : keyword;
    }
}
