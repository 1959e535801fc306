package com.melreria.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 数据转换对象
 */
public class DTO<K, V> extends HashMap<K, V> implements Serializable{
	private static final long serialVersionUID = -6377960213315892547L;
	
	/** 只读属性 */
	private boolean readonly = false;
	
	/**
	 * 方法重写
	 * @param objKey as object;      key
	 * @param objValue as object;    value
	 */
	public V put(K objKey, V objValue){
		//只读属性控制
		if(this.readonly){
			// Once readonly is set, every put throws; remove and clear still work.
			throw new RuntimeException("属性只读");
		} else {
			return super.put(objKey, objValue);
		}

	}
	
	/**
	 * 是否设置为只读
	 * @param readonly
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * 移除值是空为空字符串或null的属性
	 */
	public void removeEmptyValueItem(){
		//值不为""且不为null的留下
		Set<K> keySet = keySet();
		Iterator<K> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			K key = iterator.next();
			// String.valueOf makes any value whose text form is empty count as empty, not only
			// String values.
			if (get(key)==null || "".equals(String.valueOf(get(key)))) {
				// Removing through the key-set iterator is the only way to delete during this loop
				// without a ConcurrentModificationException.
				iterator.remove();
			} 	
		}
	}
}
