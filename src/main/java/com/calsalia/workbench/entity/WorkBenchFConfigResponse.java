package com.calsalia.workbench.entity;

import com.calsalia.modulebase.data.net.HttpResponseBody;

import java.util.List;

/**
 * 工作台动态配置（快捷入口）的返回
 */
public class WorkBenchFConfigResponse extends HttpResponseBody<List<WorkQuickConfigEntity>> {
}
