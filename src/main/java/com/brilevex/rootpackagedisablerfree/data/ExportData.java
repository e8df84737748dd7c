package com.brilevex.rootpackagedisablerfree.data;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The exported package list, written and read with Simple XML. Each package is a
 * &lt;string&gt; element on its own line.
 */
@Root(name = "export")
public class ExportData {

    @ElementList(name = "packages", entry = "string", required = false)
    private List<String> packages = new ArrayList<>();

    public List<String> getPackages() {
        return packages;
    }

    public void setPackages(List<String> packages) {
        this.packages = packages;
    }
}
