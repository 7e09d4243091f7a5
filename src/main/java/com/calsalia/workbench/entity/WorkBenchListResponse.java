package com.calsalia.workbench.entity;

import com.calsalia.modulebase.data.net.HttpResponseBody;

/**
 * 工作台待办列表的返回
 */
public class WorkBenchListResponse extends HttpResponseBody<WorkBenchListEntity> {
}
