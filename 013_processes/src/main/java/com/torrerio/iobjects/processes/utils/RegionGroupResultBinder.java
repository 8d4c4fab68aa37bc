/*
 * Treats two datasets in one datasource as a single result: the bound name itself and the same
 * name with "_Table" appended.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.data.Datasource;
import com.torrerio.sps.core.utils.Tuple2;

public class RegionGroupResultBinder extends DatasourceAndDatasetNameBinder {
  @Override
  public boolean exists() {
    Tuple2<Datasource, String> tuple2 = getValues();
    if (tuple2 != null) {
      boolean regionDataExists = tuple2.o1().getDatasets().contains(tuple2.o2());
      boolean tableDataExists = tuple2.o1().getDatasets().contains(tuple2.o2() + "_Table");
      // Reports existence only when both datasets are present; with getValues() null it reports
      // false.
      return regionDataExists && tableDataExists;
    } else {
      return false;
    }
  }

  @Override
  public boolean cleanData() {
    Tuple2<Datasource, String> tuple2 = getValues();
    if (tuple2 != null) {
      boolean regionDataCleaned = tuple2.o1().getDatasets().delete(tuple2.o2());
      boolean tableDataCleaned = tuple2.o1().getDatasets().delete(tuple2.o2() + "_Table");
      // Both deletes run even if the first fails, and the result is true only when both succeed.
      return regionDataCleaned && tableDataCleaned;
    } else {
      return false;
    }
  }
}
