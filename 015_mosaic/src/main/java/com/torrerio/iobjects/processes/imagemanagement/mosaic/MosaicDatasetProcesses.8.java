package com.torrerio.iobjects.processes.imagemanagement.mosaic;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.MosaicBuildHistogramsMain;
import com.torrerio.data.MosaicBuildStatisticMain;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.Recordset;
import com.torrerio.data.Toolkit;
import com.torrerio.data.VirtualFile;
import com.torrerio.data.processing.cache.MultiProcessManager;
import com.torrerio.data.processing.cache.ProcessBuildEvent;
import com.torrerio.data.processing.cache.ProcessBuildingListener;
import com.torrerio.data.processing.cache.ProcessFinishedListener;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.CustomLog2GPAUtils;
import com.torrerio.iobjects.processes.utils.FileUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Stack;

/**
 * Static geoprocessing entry points for mosaic datasets. Each method's annotations register it
 * under a namespace. Failure is reported as a null result or false, not as an exception to the
 * caller.
 */
@SuppressWarnings(value = {"squid:S1167","rawtypes","unchecked"})
class MosaicDatasetProcesses {
	private static final String resultDatasetName = "resultDatasetMosaic";
	private static final String byteOrderMark = "\ufeff";

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "RebuildFootprint", caption = "Caption_RebuildFootprint", description = "Caption_RebuildFootprint")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic rebuildFootprint(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            AnnotatedStaticMethodProcessContext contxt) {
		int result = -1;
		if (mosaic != null) {
			// rebuild reports failure with a negative result. A null mosaic keeps result at -1, so
			// the method returns null.
			result = mosaic.rebuild(true, false, null, false, "", false, false, false, 0, 0, new MosaicEventSender(contxt));
		}
		if (result >= 0) {
			return mosaic;
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicResetPath", caption = "Caption_ResetPath", description = "Caption_ResetPath")
	@OutputDef(name = "resultResetPath", caption = "Caption_ResultResetPath", description = "Caption_ResultResetPath")
	public static boolean resetMosaicPath(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic", asynchronizable = false) DatasetMosaic mosaic,
			@InputDef(name = "originPaths", caption = "Caption_OriginPaths", description = "Caption_OriginPaths") String[] originPaths,
			@InputDef(name = "newPaths", caption = "Caption_NewPaths", description = "Caption_NewPaths") String[] newPaths,
            AnnotatedStaticMethodProcessContext contxt) {
		// Empty path lists or a null mosaic return false before any recordset is opened.
		if (originPaths.length == 0 || newPaths.length == 0 || mosaic == null) {
			return false;
		}
		// Origin and new paths are paired by index, so the two lists must have the same length.
		if (originPaths.length != newPaths.length) {
			return false;
		}
		MosaicEventSender sender = new MosaicEventSender(contxt);
		Recordset recordset = mosaic.getFootprintDataset().getRecordset(false, CursorType.DYNAMIC);
		// Progress step per record. For example, 400 records give 0.25 per record: progress starts
		// at 1 and the int cast shows 1, 1, 1, 1, 2, and so on. With zero records the loop never
		// runs, so the infinite step is never used.
		double baseValue = 1, value = 100.0 / recordset.getRecordCount();
		recordset.moveFirst();
		// Edits are collected in a batch of up to 2000 records and written by update() after the
		// loop.
		recordset.getBatch().setMaxRecordCount(2000);
		recordset.getBatch().begin();
		while (!recordset.isEOF()) {
			String fileName = recordset.getFieldValue("SmFileName").toString();
			String smpath = FileUtils.getParentDirectory(recordset.getFieldValue("SmPath").toString());
			int resetPathIndex = -1;
			// An origin path of "..." as the first entry redirects every record into newPaths[0],
			// whatever its current directory. The other pairs are then ignored.
			if (originPaths[0].equals("...")) {
				String path = FileUtils.getAbsolutePath(newPaths[0]) + "/" + fileName;
				recordset.setFieldValue("SmPath", path);
				recordset.moveNext();
				sender.fire((int) baseValue, InternalResource.loadString("sender_resetPath", "processes_imagemanagement_resources"));
				if (sender.isCancel()) {
					break;
				} else {
					baseValue += value;
					continue;
				}
			}

			// Only records whose SmPath parent directory is in originPaths are rewritten. The file
			// name is kept and joined to the matching new directory.
			if ((resetPathIndex = MosaicCreationHelper.indexOfPath(originPaths, smpath)) > -1) {
				// An empty new path leaves the record unchanged. It also skips the progress event
				// and the cancel check for that record.
				if ("".equals(newPaths[resetPathIndex])) {
					recordset.moveNext();
					continue;
				}
				String path = FileUtils.getAbsolutePath(newPaths[resetPathIndex]) + "/" + fileName;
				recordset.setFieldValue("SmPath", path);
			}

			recordset.moveNext();
			sender.fire((int) baseValue, InternalResource.loadString("sender_resetPath", "processes_imagemanagement_resources"));
			if (sender.isCancel()) {
				break;
			} else {
				baseValue += value;
			}
		}
		// The batch is submitted only when the user has not cancelled.
		if (!sender.isCancel()) {
			recordset.getBatch().update();
		}
		recordset.close();
		recordset.dispose();
		// If the mosaic is not open at this point, its datasource is closed.
		if (!mosaic.isOpen()) {
			mosaic.getDatasource().close();
		}
		// Returns true only for a run that was not cancelled.
		return !sender.isCancel();
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicStatistic", caption = "Caption_MosaicStatistic", description = "Caption_MosaicStatistic")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildMosaicStatistics(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            AnnotatedStaticMethodProcessContext contxt) {
		boolean result = true;
		try {
			if (mosaic != null) {
				MosaicEventSender sender = new MosaicEventSender(contxt);
				result = mosaic.buildStatistics(sender);
			}
		} catch (Exception e) {
			CustomLog2GPAUtils.ERROR(contxt, InternalResource.loadString("Log_MosaicBuildStatisticsFailed", "processes_imagemanagement_resources"), e);
			result = false;
		} finally {
			// Any false result or exception turns the output into null. A null input mosaic also
			// yields null.
			if (!result) {
				mosaic = null;
			}
		}
		return mosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "mosaicStatisticMultiProcess", caption = "mosaic_mosaicStatisticMultiProcess_cap", description = "mosaic_mosaicStatisticMultiProcess_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildStatisticsMultiProcess(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
    		@InputDef(name = "processCount", caption = "public_p_processCount_cap", description = "public_p_processCount_des", defaultValue = "4") int processCount,
            AnnotatedStaticMethodProcessContext contxt) {
		if (mosaic != null) {
			// 多进程
			MultiProcessManager processManager = new MultiProcessManager(new MosaicBuildStatisticMain(), processCount, com.torrerio.data.Environment.getUGOBasePath() + "com.torrerio.data.jar");
			// Cancelling this sender stops the process manager, so no further child processes are
			// started.
			DefaultEventSender sender = new DefaultEventSender(contxt, () -> processManager.setCancel(true));
			sender.fire(1, InternalResource.loadString("sender_start_mosaicStatisticMultiProcess", "processes_imagemanagement_resources"));

			MosaicEventSender mosaicSender = new MosaicEventSender(contxt);

			HashMap<String, String> allFiles = com.torrerio.data.MosaicToolkit.getAllFiles(mosaic, false);
			// Each child process pops one file from this stack. The stack size therefore tracks
			// the work not yet handed out.
			Stack<String> fileStack = new Stack<>();
			fileStack.addAll(allFiles.values());
			final int size = fileStack.size();
			// 无效值
			double[] noDataValues = mosaic.getNoDataValues();
			// No-data values are passed to child processes as text. For example, {0, 255} becomes
			// "[0.0,255.0]", and an empty array becomes "[]".
			StringBuilder noDataValueBuilder = new StringBuilder();
			noDataValueBuilder.append("[");
			for (int i = 0; i < noDataValues.length; i++) {
				noDataValueBuilder.append(noDataValues[i]);
				if (i < noDataValues.length - 1) {
					noDataValueBuilder.append(",");
				}
			}
			noDataValueBuilder.append("]");
			final String noDataText = noDataValueBuilder.toString();
			final boolean noDataEnabled = mosaic.isNoDataValuesEnabled();
			final boolean replaceNoData = mosaic.isReplaceFileNoDataValues();

			// With no files, no child processes run and only the in-process statistics step below
			// runs.
			if (!allFiles.isEmpty()) {
				processManager.addProcessBuildingListener(new ProcessBuildingListener() {
					@Override
					public void ProcessBuilding(ProcessBuildEvent event) {
						if (!fileStack.empty()) {
							// Positional argument list for one child: file path, no-data text,
							// no-data enabled flag, replace flag.
							ArrayList<String> arrayList = new ArrayList<>();
							arrayList.add(fileStack.pop());
							arrayList.add(noDataText);
							arrayList.add(String.valueOf(noDataEnabled));
							arrayList.add(String.valueOf(replaceNoData));
							// Marking the event active with arguments starts a child for this
							// file. Once the stack is empty, the event is left untouched.
							event.setActive(true);
							event.setArgs(arrayList);
						}
					}
				});
				processManager.addProcessFinishedListener(new ProcessFinishedListener() {
					@Override
					public void ProcessFinished(EventObject event) {
						// remain counts files already handed out. For example, with 10 files and 4
						// still stacked, remain is 6 and progress is 1 + 6*90/10 = 55. Child
						// progress therefore spans 1 to 91.
						int remain = size - fileStack.size();
						int progressValue = 1 + remain * 90 / size;
						sender.fire(progressValue, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), remain > size ? size : remain, size));
					}
				});
				processManager.Run();
			}
			// A cancelled run returns the mosaic, not null, and skips the final statistics step.
			if (sender.isCancel()) {
				return mosaic;
			}
			// Final step progress continues from 91 and stops short of 100, which is fired on
			// success.
			mosaicSender.setBaseRange(91, 99);
			if (mosaic.buildStatistics(mosaicSender)) {
				sender.fire(100, InternalResource.loadString("sender_mosaicStatisticMultiProcess_finish", "processes_imagemanagement_resources"));
				return mosaic;
			}
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "MosaicHistograms", caption = "mosaic_mosaicHistograms_cap", description = "mosaic_mosaicHistograms_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildMosaicHistograms(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "rebuild", caption = "mosaic_mosaicHistograms_p_rebuild_cap", description = "mosaic_mosaicHistograms_p_rebuild_des") boolean rebuild,
            AnnotatedStaticMethodProcessContext contxt) {
		boolean result = true;
		try {
			if (mosaic != null) {
				MosaicEventSender sender = new MosaicEventSender(contxt);
				// buildHistograms reports failure as false. That is turned into a null result in
				// finally, like an exception.
				result = mosaic.buildHistograms(rebuild, sender);
			}
		} catch (Exception e) {
			CustomLog2GPAUtils.ERROR(contxt, InternalResource.loadString("Log_MosaicBuildHistogramsFailed", "processes_imagemanagement_resources"), e);
			result = false;
		} finally {
			if (!result) {
				mosaic = null;
			}
		}
		return mosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.optimize", title = "Title_OptimizedMosaicDataset", description = "Description_OptimizedMosaicDataset")
	@ProcessDef(name = "mosaicHistogramsMultiProcess", caption = "mosaic_mosaicHistogramsMultiProcess_cap", description = "mosaic_mosaicHistogramsMultiProcess_des")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic buildHistogramsMultiProcess(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "rebuild", caption = "mosaic_mosaicHistograms_p_rebuild_cap", description = "mosaic_mosaicHistograms_p_rebuild_des") boolean rebuild,
			@InputDef(name = "processCount", caption = "public_p_processCount_cap", description = "public_p_processCount_des", defaultValue = "4") int processCount,
			AnnotatedStaticMethodProcessContext context) {

		ObjectsEventSender instance = null;
		if (context != null) {
			instance = new ObjectsEventSender(context.getAnnotatedRunningListener());
		}
		if (mosaic != null) {
			// 多进程
			MultiProcessManager processManager = new MultiProcessManager(new MosaicBuildHistogramsMain(), processCount, com.torrerio.data.Environment.getUGOBasePath() + "com.torrerio.data.jar");
			DefaultEventSender sender = new DefaultEventSender(context, () -> processManager.setCancel(true));
			MosaicEventSender mosaicSender = new MosaicEventSender(context);
			sender.fire(1, InternalResource.loadString("sender_start_mosaicHistogramsMultiProcess", "processes_imagemanagement_resources"));
			HashMap<String, String> allFiles = com.torrerio.data.MosaicToolkit.getAllFiles(mosaic, false);
			Stack<String> fileStack = new Stack<>();
			fileStack.addAll(allFiles.values());
			final int size = fileStack.size();
			// 无效值
			double[] noDataValues = mosaic.getNoDataValues();
			StringBuilder noDataValueBuilder = new StringBuilder();
			noDataValueBuilder.append("[");
			for (int i = 0; i < noDataValues.length; i++) {
				noDataValueBuilder.append(noDataValues[i]);
				if (i < noDataValues.length - 1) {
					noDataValueBuilder.append(",");
				}
			}
			noDataValueBuilder.append("]");
			final String noDataText = noDataValueBuilder.toString();
			final boolean noDataEnabled = mosaic.isNoDataValuesEnabled();
			final boolean replaceNoData = mosaic.isReplaceFileNoDataValues();

			if (!allFiles.isEmpty()) {
				processManager.addProcessBuildingListener(new ProcessBuildingListener() {
					@Override
					public void ProcessBuilding(ProcessBuildEvent event) {
						if (!fileStack.empty()) {
							ArrayList<String> arrayList = new ArrayList<>();
							arrayList.add(fileStack.pop());
							arrayList.add(noDataText);
							arrayList.add(String.valueOf(noDataEnabled));
							arrayList.add(String.valueOf(replaceNoData));
							// The caller's rebuild flag reaches the children as a fifth positional
							// argument.
							arrayList.add(Boolean.toString(rebuild));
							event.setActive(true);
							event.setArgs(arrayList);
						}
					}
				});
				processManager.addProcessFinishedListener(new ProcessFinishedListener() {
					@Override
					public void ProcessFinished(EventObject event) {
						int remain = size - fileStack.size();
						// Child progress spans 1 to 80. For example, with 10 files and 5 handed
						// out, progress is 1 + 5*79/10 = 40.
						int progressValue = 1 + remain * 79 / size;
						sender.fire(progressValue, String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), remain > size ? size : remain, size));
					}
				});
				processManager.Run();
			}
			// The final step's progress runs from 80 up to 99.
			mosaicSender.setBaseRange(80, 99);
			// rebuild is false here. The caller's flag affects only the child processes.
			if (mosaic.buildHistograms(false, mosaicSender)) {
				sender.fire(100, InternalResource.loadString("sender_mosaicHistogramsMultiProcess_finish", "processes_imagemanagement_resources"));
				return mosaic;
			}
		}
		return null;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicRemovePyramid", caption = "Caption_RemovePyramid", description = "Caption_RemovePyramid")
	@OutputDef(name = "resultDatasetMosaic", caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic removePyramid(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
            AnnotatedStaticMethodProcessContext contxt) {
		return removePyramidInternal(mosaic, null, contxt);
	}

	// A null sender is replaced by one built from the context, so the loop can always check for
	// cancel.
	private static DatasetMosaic removePyramidInternal(DatasetMosaic mosaic, MosaicEventSender sender, AnnotatedStaticMethodProcessContext contxt) {
		boolean result = true;
		if (sender == null) {
			sender = new MosaicEventSender(contxt);
		}
		try {
			if (mosaic != null) {
				boolean isCancel = false;
				HashMap<String, String> originFiles = MosaicToolkit.getAllFiles(mosaic, true);
				for (String filePath : originFiles.values()) {
					// 移除rrd
					String rrdPath = filePath.substring(0, filePath.lastIndexOf(".")) + ".rrd";
					// Missing side files are not an error. Only a failed delete stops the loop and
					// makes the result null.
					if (VirtualFile.exists(rrdPath) && !VirtualFile.delete(rrdPath)) {
                        result = false;
                        break;
                    }
					// 移除rde
					String rdePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".rde";
					if (VirtualFile.exists(rdePath) && !VirtualFile.delete(rdePath)) {
                        result = false;
                        break;
                    }
					// 移除影像金字塔
					String ovrPath = filePath + ".ovr";
					if (VirtualFile.exists(ovrPath) && !VirtualFile.delete(ovrPath)) {
                        result = false;
                        break;
                    }
					// 移除元数据
					String metaXmlPath = filePath + ".meta.xml";
					if (VirtualFile.exists(metaXmlPath) && !VirtualFile.delete(metaXmlPath)) {
                        result = false;
                        break;
                    }
					// Cancel is checked only after all side files of the current image are
					// handled.
					if (sender.isCancel()) {
                        isCancel = true;
                        break;
                    }
				}

				// A cancelled run skips removePyramid but leaves result true, so the mosaic is
				// still returned.
				if (!isCancel) {
					result = mosaic.removePyramid(sender);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (!result) {
				mosaic = null;
			}
		}
		return mosaic;
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.modify", title = "Title_AlterMosaicDataset", description = "Description_AlterMosaicDataset")
	@ProcessDef(name = "MosaicClearData", caption = "Caption_MosaicClearImage", description = "Caption_MosaicClearImage")
	@OutputDef(name = "resultDatasetMosaic", outputMode = OutputMode.CHANGE, caption = "public_p_resultDataset_cap", description = "public_p_resultDataset_cap")
	public static DatasetMosaic clearMosaicData(@InputDef(name = "sourceDataset", caption = "Caption_DatasetMosaic", description = "Caption_DatasetMosaic") DatasetMosaic mosaic,
			@InputDef(name = "isOnlyRemoveOverview", caption = "Caption_isOnlyRemoveOverview", description = "Caption_isOnlyRemoveOverview", defaultValue = "false") Boolean isOnlyRemoveOverview,
            AnnotatedStaticMethodProcessContext contxt) {
		if (null == mosaic) {
			return null;
		} else {
			// A failed open is logged with the last error's marker and message when available,
			// otherwise with a generic message. The method then continues.
			if (!mosaic.isOpen()) {
				if (!mosaic.open()) {
					ErrorInfo lastError = Toolkit.getLastError2();
					if (lastError != null) {
						CustomLog2GPAUtils.ERROR(contxt, lastError.getMarker() + " : " + lastError.getMessage());
					} else {
						CustomLog2GPAUtils.ERROR(contxt, InternalResource.loadString("Log_datasourceOpenError", "processes_imagemanagement_resources"));
					}
				}
			}
			MosaicEventSender sender = new MosaicEventSender(contxt);
			// Overview-only mode removes just the overview. A negative result means failure.
			if (isOnlyRemoveOverview) {
				int result = mosaic.removeOverview(sender);
				if (result < 0) {
					return null;
				}
			} else {
				// A mosaic with no files logs a warning and returns null without calling clear.
				if (MosaicToolkit.getAllFiles(mosaic, true).isEmpty()) {
					CustomLog2GPAUtils.WARN(contxt, InternalResource.loadString("Log_GetAllFilesReturnsEmpty", "processes_imagemanagement_resources"));
					return null;
				} else {
					int result = mosaic.clear(sender);
					if (result < 0) {
						return null;
					}
				}
			}

			return mosaic;
		}
	}

	@NamespaceDef(namespace = "com.torrerio.mosaic.check", title = "Title_CheckMosaicDataset", description = "Description_CheckMosaicDataset")
	@ProcessDef(name = "mosaicIsValidCOG", caption = "mosaic_isValidCOG_cap", description = "mosaic_isValidCOG_des")
	@OutputDef(name = "mosaic_isValidCOG_result", caption = "mosaic_isValidCOG_result_cap", description = "mosaic_isValidCOG_result_des")
	public static boolean isValidCOG(@InputDef(name = "srcFile", caption = "mosaic_isValidCOG_p_srcFile_cap", description = "mosaic_isValidCOG_p_srcFile_des", meta = { "supportFileSystem=local", "supportDataType=mosaic" }) String mosaicFile,
            AnnotatedStaticMethodProcessContext context) {
		// Progress is fired only at 1 and at 100. The check itself reports no steps.
		DefaultEventSender sender = new DefaultEventSender(context);
		sender.fire(1, InternalResource.loadString("sender_start_isValidCOG", "processes_imagemanagement_resources"));
		boolean result = MosaicToolkit.isValidCOG(mosaicFile);
		sender.fire(100, InternalResource.loadString("sender_isValidCOG_finish", "processes_imagemanagement_resources"));
		return result;
	}

}
