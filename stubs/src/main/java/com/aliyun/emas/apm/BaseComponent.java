// Stands for the APM SDK's BaseComponent: a product the app adds to ApmOptions, named by its product id.
package com.aliyun.emas.apm;

public abstract class BaseComponent {
    public abstract String getProductId();
}
