package cn.zalvatec.koudai.main.ui.cash.section
