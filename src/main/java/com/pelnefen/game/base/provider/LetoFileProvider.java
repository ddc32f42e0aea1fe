package com.pelnefen.game.base.provider;

import androidx.core.content.FileProvider;

/**
 * 文件提供者
 */
public class LetoFileProvider extends FileProvider {

}
