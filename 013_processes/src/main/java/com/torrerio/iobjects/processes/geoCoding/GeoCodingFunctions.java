/*
 * Exposes three geocoding operations as annotated static processes: converting a .dct address
 * dictionary to a dataset, converting a dataset back to a dictionary file, and building an address
 * index. Each wraps the process context in an ObjectsEventSender so progress events reach the
 * process framework. The two dictionary conversions register that sender with SteppedHelper around
 * an AddressDictionary call and remove it in finally, while index creation hands the sender to
 * CreateAddressIndex, which does its own registration. Failures are logged, not thrown; the caller
 * sees null for the dataset result or an empty string for path results.
 */
package com.torrerio.iobjects.processes.geoCoding;

import com.torrerio.analyst.addressmatching.AddressDictionary;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoCodingFunctions {
    private static Logger logger = LoggerFactory.getLogger(GeoCodingFunctions.class);

    @NamespaceDef(namespace = "com.torrerio.geocoding", title = "Title_GeoCoding", description = "Description_GeoCoding")
    @ProcessDef(name = "dictionaryToTabular", caption = "Caption_dictionaryToTabular", description = "Description_dictionaryToTabular")
    @OutputDef(name = "dataSetResult", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static DatasetVector dictionaryToTabular(
            @InputDef(name = "sourceDictionaryFile", caption = "Caption_SourceDictionaryFile", description = "Description_SourceDictionaryFile", meta = {"supportFileSystem=local", "supportDataType=dct"}) String sourceDictionaryFile,
            @InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
            @InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName") String targetDatasetName,
            AnnotatedStaticMethodProcessContext context) {

        ObjectsEventSender eventSender = new ObjectsEventSender(context);

        try {
            // Registered before the conversion starts so its progress events are forwarded;
            // finally removes the same sender on success and failure alike.
            SteppedHelper.addListeners(new SteppedListener[]{eventSender});
            return AddressDictionary.dictionaryToTabular(sourceDictionaryFile, targetDatasource, targetDatasetName);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        } finally {
            SteppedHelper.removeListeners(new SteppedListener[]{eventSender});
        }
    }

    @NamespaceDef(namespace = "com.torrerio.geocoding", title = "Title_GeoCoding", description = "Description_GeoCoding")
    @ProcessDef(name = "tabularToDictionary", caption = "Caption_tabularToDictionary", description = "Description_tabularToDictionary")
    @OutputDef(name = "dataSetResult", caption = "public_p_resultDictionary_cap", description = "public_p_resultDictionary_cap")
    static String tabularToDictionary(
            @InputDef(name = "sourceDatasource", caption = "Caption_SourceDatasource", description = "Description_SourceDatasource") Datasource sourceDatasource,
            @InputDef(name = "sourceDataset", caption = "Caption_SourceDataset", description = "Description_SourceDataset") DatasetVector sourceDataset,
            @InputDef(name = "wordFileName", caption = "Caption_wordFileName", description = "Description_wordFileName") String wordFileName,
            @InputDef(name = "frequencyFieldName", caption = "Caption_frequencyFieldName", description = "Description_frequencyFieldName") String frequencyFieldName,
            @InputDef(name = "resultDCTPath", caption = "Caption_resultDCTPath", description = "Description_resultDCTPath", meta = {"supportFileSystem=local", "supportDataType=dct"}) String resultDCTPath, AnnotatedStaticMethodProcessContext context) {

        ObjectsEventSender eventSender = new ObjectsEventSender(context);

        try {
            SteppedHelper.addListeners(new SteppedListener[]{eventSender});
            if (AddressDictionary.tabularToDictionary(sourceDataset, wordFileName, frequencyFieldName, resultDCTPath)) {
                return resultDCTPath;
            }
            return "";
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return "";
        } finally {
            SteppedHelper.removeListeners(new SteppedListener[]{eventSender});
        }
    }

    @NamespaceDef(namespace = "com.torrerio.geocoding", title = "Title_GeoCoding", description = "Description_GeoCoding")
    @ProcessDef(name = "createAddressIndex", caption = "Caption_createAddressIndex", description = "Description_createAddressIndex")
    @OutputDef(name = "dataSetResult", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
    static String createAddressIndex2(
            @InputDef(name = "datasetList", dataType = DatasetVector.class, caption = "Caption_DatasetList", description = "Description_DatasetList", meta = {"supportFileSystem=local", "supportDataType=dct"}) Collection<DatasetVector> datasets,
            @InputDef(name = "sourceDictionaryFile", caption = "Caption_SourceDictionaryFile", description = "Description_SourceDictionaryFile") String sourceDictionaryFile,
            @InputDef(name = "fieldsList", caption = "Caption_SrcDataFieldNames", description = "Description_SrcDataFieldNames") String[] fieldsList,
            @InputDef(name = "saveDescribeField", caption = "Caption_SaveDescribeField", description = "Description_SaveDescribeField", isRequired = false) String saveDescribeField,
            @InputDef(name = "topGroupField", caption = "Caption_topGroupField", description = "Description_topGroupField", isRequired = false) String topGroupField,
            @InputDef(name = "secondaryGroupField", caption = "Caption_secondaryGroupField", description = "Description_secondaryGroupField", isRequired = false) String secondaryGroupField,
            @InputDef(name = "lowestGroupField", caption = "Caption_lowestGroupField", description = "Description_lowestGroupField", isRequired = false) String lowestGroupField,
            @InputDef(name = "isLoadPoint", caption = "Caption_isLoadPoint", description = "Description_isLoadPoint") boolean isLoadPoint,
            @InputDef(name = "resultDCTPath", caption = "Caption_resultDCTPath", description = "Description_resultDCTPath", meta = {"supportFileSystem=local"}) String resultDCTPath, AnnotatedStaticMethodProcessContext context) {

        ObjectsEventSender eventSender = new ObjectsEventSender(context);
        try {
            // A new instance per run keeps its cancelled flag and stored listeners from carrying
            // over into other runs.
            CreateAddressIndex createIndex = new CreateAddressIndex();
            // eventSender goes in as the varargs listener, so CreateAddressIndex adds and removes
            // it itself and no finally is needed here.
            if (createIndex.createAddressIndex(sourceDictionaryFile, datasets, fieldsList, resultDCTPath, saveDescribeField, topGroupField, secondaryGroupField, lowestGroupField, isLoadPoint, eventSender)) {
                return resultDCTPath;
            }
            return "";
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return "";
        }
    }
}
