package com.vellafen.utils;

/**
 * The engine's platforms; the engine passes an index into values().
 */
enum eNuPlatform {
	eNuPlatform_iOS,
	eNuPlatform_Android
}
