package com.yy.ent.client.s2s.third;

import com.yy.ent.client.s2s.thrift.protocol.TMeta;

import java.util.List;

/**
 * 拉取到数据后的回调
 *
 */
public interface Callable {
	/**
	 *拉取会返回0到多条数据
	 * @param resCode 结果码
	 * @param metaList 拉取到的数据
	 */
    void callBack(int resCode,List<TMeta> metaList);
}
