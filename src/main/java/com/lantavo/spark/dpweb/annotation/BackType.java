package com.lantavo.spark.dpweb.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 功能：交互结果类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BackType {
}
