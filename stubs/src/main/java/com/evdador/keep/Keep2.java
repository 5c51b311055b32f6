// Stand-in for the keep annotation of the ad SDK's renamed classes (com.evdador; no public artifact).
package com.evdador.keep;

public @interface Keep2 {}
