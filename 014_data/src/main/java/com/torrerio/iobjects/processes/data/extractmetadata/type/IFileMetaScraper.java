package com.torrerio.iobjects.processes.data.extractmetadata.type;

/**
 * 文件元数据获取类.
 * 
 */
public abstract class IFileMetaScraper {

    /**
     * Null until setStorer is called; subclasses reach it through getStorer while scrap runs.
     */
    private IMetaStorer storer;

    /**
     * 获取文件并存储元数据信息.
     * 
     * @return 是否获取成功.
     */
    public abstract boolean scrap();

    /**
     * 设置元数据存储类.
     * 
     * @param _storer 元数据存储类.
     */
    public void setStorer(IMetaStorer _storer) {
        this.storer = _storer;
    }

    /**
     * 得到元数据存储类.
     * 
     * @return 元数据存储类.
     */
    public IMetaStorer getStorer() {
        return this.storer;
    }
}
