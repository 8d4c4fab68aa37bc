/*
 * Builds an address-matching index from vector datasets and a .dct dictionary by filling an
 * AddressLoadSetting and running AddressLoad on it. Load progress passes through eventForwarder to
 * the listeners stored by createAddressIndex. Both share the listeners field and the cancelled
 * flag, which is never reset, so once a listener cancels, later calls on the same instance return
 * false before loading.
 */
package com.torrerio.iobjects.processes.geoCoding;

import com.torrerio.analyst.addressmatching.AddressLoad;
import com.torrerio.analyst.addressmatching.AddressLoadSetting;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedHelper;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.utils.FileUtils;
import com.torrerio.iobjects.processes.utils.PathUtils;
import com.torrerio.iobjects.processes.utils.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAddressIndex {
    private static Logger logger = LoggerFactory.getLogger(CreateAddressIndex.class);

    private SteppedListener[] listeners;
    private boolean cancelled = false;

    public CreateAddressIndex() {
    }

    /**
     * Returns true only when the dictionary checks pass and load reports success. A rejected
     * dictionary, a cancel seen before loading, or any exception gives false, including the
     * exception from iterating a null dataset collection or field array. The path must end in
     * lower-case ".dct", so "roads.DCT" is rejected.
     */
    public boolean createAddressIndex(String DCTPath, Collection<DatasetVector> datasets, String[] inputIndexFields, String resultPath, String saveDescribeField,
                                      String topGroupField, String secondaryGroupField, String lowestGroupField, boolean isLoadPoint
            , SteppedListener... listeners) {
        this.listeners = listeners;
        SteppedHelper.addListeners(listeners);
        boolean success = false;
        try {
            if (!FileUtils.exists(DCTPath) || !DCTPath.endsWith(".dct")) {
                return false;
            }
            AddressLoadSetting setting = new AddressLoadSetting();
            for (Dataset dataset : datasets) {
                setting.addDataset((DatasetVector) dataset);
            }
            for (String str : inputIndexFields) {
                setting.addIndexField(str);
            }
            setting.setDictionaryFile(DCTPath);
            // The load directory is always named Index: "/data/out" becomes "/data/out" plus the
            // separator plus "Index", while "/data/out/index" is kept because the check ignores
            // case.
            if (!FileUtils.getFileName(resultPath).equalsIgnoreCase("Index")) {
                resultPath = resultPath + PathUtils.SYSTEM_SEPARATOR + "Index";
            }

            if (!FileUtils.exists(resultPath)) {
                FileUtils.createDirectory(new File(resultPath));
            }
            setting.setLoadDirectory(resultPath);
            // Null or empty optional fields leave the setting's own defaults in place.
            if (!StringUtils.isNullOrEmpty(saveDescribeField)) {
                setting.addSaveField(saveDescribeField);
            }
            if (!StringUtils.isNullOrEmpty(topGroupField)) {
                setting.setTopGroupField(topGroupField);
            }
            if (!StringUtils.isNullOrEmpty(secondaryGroupField)) {
                setting.setSecondaryGroupField(secondaryGroupField);
            }
            if (!StringUtils.isNullOrEmpty(lowestGroupField)) {
                setting.setLowestGroupField(lowestGroupField);
            }
            setting.setLoadPoint(isLoadPoint);

            AddressLoad load = new AddressLoad();
            load.setSetting(setting);
            // The flag is only read here, before loading starts; a cancel during the load reaches
            // AddressLoad through the event instead.
            if (cancelled) {
                return false;
            }
            load.addSteppedListener(eventForwarder);
            success = load.load(false);
            load.removeSteppedListener(eventForwarder);
        } catch (Exception e) {
            // failures are logged and reported through the returned result
            logger.error(e.getMessage(), e);
        } finally {
            // Runs on the early returns too, so the listeners added at the start are removed on
            // every path.
            SteppedHelper.removeListeners(listeners);
        }
        return success;
    }

    // 成员变量
    private SteppedListener eventForwarder = new SteppedListener() {

        @Override
        public void stepped(SteppedEvent steppedEvent) {
            // A CancellationException from a listener sets the flag and marks the event cancelled,
            // so the cancel goes back on the event and no exception leaves the callback.
            try {
                SteppedHelper.fire(listeners, steppedEvent);
            } catch (CancellationException ex) {
                cancelled = true;
                steppedEvent.setCancel(true);
            }
        }
    };
}
