/*
 * Enumerates failures as pairs of a numeric code and a message text; the codes run from 1 to 19
 * with no repeats, so a code identifies one constant.
 */
package com.zalretec;

public enum ErrorStrings {
	/**
	 * Code 0 is not taken by any constant here, which matches the default errCode of 0 in
	 * EDTResult.
	 */
	UNKNOWN_ERROR(1,"未知错误"),
	INVALID_ARGUMENTS_ERROR(2, "参数错误"),
	GET_COMPONENT_FROM_NWND_ERROR(3,"根据句柄号获取组件失败"),
	GET_CONTEXT_FROM_NWND_ERROR(4,"根据句柄号获取元素失败"),
	GET_COMPONENT_FROM_CONTEXT_ERROR(5,"根据元素获取组件失败"),
	GET_TOP_CONTEXT_FROM_NWND_ERROR(6,"根据句柄号获取顶层元素失败"),
	GET_ELEM_HEADER_ROW_ERROR(7,"获取表格行表头失败"),
	GET_ELEM_IN_CONTAINER_ERROR(8,"匹配元素失败"),
	NOT_EDITABLE_ERROR(9,"不可编辑的元素"),
	NOT_LABEL_ERROR(10,"非文本元素"),
	NOT_CHECK_BOX_ERROR(11,"非CheckBox元素"),
	NOT_SUCH_ACTION_ERROR(12,"不支持的动作"),
	LABEL_NOT_INSIDE_JTABLE_ERROR(13,"文本元素不在表格内部"),
	LABEL_MODEL_NULL_ERROR(14,"文本的Model为空"),
	CHECK_BOX_MODEL_NULL_ERROR(15,"CheckBox的Model为空"),
	NOT_ANY_ITEMS_ERROR(16,"下拉框没有任何选项"),
	NOT_SUCH_ITEM_ERROR(17,"下拉框没有这个选项"),
	INTEGER_PARAM_ERROR(18,"设置的值必须是数字型"),
	SET_TABLE_CELL_VALUE_ERROR(19,"设置表格单元格的值失败"),
	;
	
	public int code;
	public String error;
	
	ErrorStrings(int code, String error)
	{
		this.code = code;
		this.error = error;
	}
}
