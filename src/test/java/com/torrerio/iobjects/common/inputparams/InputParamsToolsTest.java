/*
 * Parses provider command lines with InputParamsTools.convertParamsCommand into a map holding the
 * provider type and the options under their parameter names. The provider comes from the first
 * word, a --providerType option, or the suffix of a leading file path. Short options are mapped to
 * full keys, such as --dt to dataset.
 */
package com.torrerio.iobjects.common.inputparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class InputParamsToolsTest {

    /**
     * The command is the assertion message, so a failing case in the lists below names itself.
     */
    private static void assertParsed(String command, String providerType, String key, String value) {
        Map<String, String> params = InputParamsTools.convertParamsCommand(command);
        assertEquals(command, providerType, params.get(AbstractInputParams.KEY_PROVIDER_TYPE));
        assertEquals(command, value, params.get(key));
    }

    @Test
    public void eachProviderParsesItsOptionsIntoInputParams() {
        assertParsed("sdx --server=/data/a.udbx --dt=roads", "sdx", "dataset", "roads");
        assertParsed("jdbc --host=localhost --database=gis", "jdbc", "database", "gis");
        assertParsed("hbase --z=zk1:2181 --c=cat", "hbase", "hbase.zookeepers", "zk1:2181");
        // The provider type key need not equal the first word: simple-json gives simplejson, and
        // shapefile below gives shape.
        assertParsed("simple-json --path=/data/a.json", "simplejson", "path", "/data/a.json");
        assertParsed("dsf --p=/data/dsf --b=0,0,1,1", "dsf", "bounds", "0,0,1,1");
        assertParsed("dsf-raster --u=/data/r --l=dem", "dsf-raster", "layerName", "dem");
        assertParsed("gdb --url=/data/a.gdb --n=4", "gdb", "numPartitions", "4");
        assertParsed("shapefile --url=/data/a.shp", "shape", "path", "/data/a.shp");
        assertParsed("csv --p=/data/a.csv --gf=x,y --faf=true", "csv", "geofields", "x,y");
        assertParsed("tiff --path=/data/a.tif", "tiff", "path", "/data/a.tif");
        assertParsed("elasticsearch --nodes=es1 --cn=c1", "elasticsearch", "es.internal.es.cluster.name", "c1");
        assertParsed("workspace --server=/data/a.smwu", "workspace", "server", "/data/a.smwu");
    }

    @Test
    public void commandWithoutPrefixIsMatchedByProviderTypeOptionOrFileSuffix() {
        assertParsed("--providerType=csv --path=/data/b.csv", "csv", "path", "/data/b.csv");
        assertParsed("/data/a.udbx --dt=roads", "sdx", "dataset", "roads");
        // The .smwu suffix selects workspace and also sets type SMWU.
        assertParsed("/data/a.smwu --u=admin", "workspace", "type", "SMWU");
        // With neither a known first word nor a known suffix, the map is empty.
        assertTrue(InputParamsTools.convertParamsCommand("nothing --a=b").isEmpty());
    }

    @Test
    public void optionValuesMayContainDashesAndEquals() {
        // A piece without '=' joins the option to its left, and values split at the first '='.
        Map<String, String> params = InputParamsTools.convertParamsCommand("csv --path=/data/a -x.csv --fields=a=b");
        // The piece -x.csv has no '=', so it rejoins --path with a space, giving /data/a -x.csv.
        assertEquals("/data/a -x.csv", params.get("path"));
        assertEquals("a=b", params.get("fields"));
    }
}
