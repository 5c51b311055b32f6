// Stands for the APM SDK's ApmProductOptions: the base of a product's extra options.
package com.aliyun.emas.apm;

public abstract class ApmProductOptions {
}
