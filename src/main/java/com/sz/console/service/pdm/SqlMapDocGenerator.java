package com.sz.console.service.pdm;

/**
 * SqlMap 说明文档生成器
 */
public interface SqlMapDocGenerator {

	/**
	 * 生成SqlMap文档
	 * @param groupNames 仅对给定的组名生成SqlMap文档
	 * @return String 生成后的zip文件路径名
	 * @throws Exception
	 */
	public String generator(String[] groupNames) throws Exception;
	/**
	 * 生成SqlMap文档
	 * @return String 生成后的zip文件路径名
	 */
	public String generator() throws Exception;
}
