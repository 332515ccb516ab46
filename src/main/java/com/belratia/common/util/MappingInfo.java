/*
 * Carries the settings of one mapping run as plain properties: the map, input, output and table
 * file paths, the input and output message types, map parameters, log destination and mode, and
 * flags for version output, validation, output numbering and division, with division's own
 * property file and child paths. Each getter returns what its setter last stored, and every field
 * is null or false until it is set.
 */
package com.belratia.common.util;

import com.belratia.common.log.WriterMode;

/**
 * MappingInfo クラス
 */
public class MappingInfo {

	// マップファイルパス
	private String mapFilePath = null;
	// 入力ファイルパス
	private String inputFilePath = null;
	// 入力メッセージ種別
	private String inputMsg = null;
	// テーブルファイルパス
	private String tableFilePath = null;
	// 出力ファイルパス
	private String outputFilePath = null;
	// 出力メッセージ種別
	private String outputMsg = null;
	// 出力ファイル自動追番付加フラグ
	private boolean postscriptFlag = false;
	// マップパラメータ
	private String parameters[] = null;
	// ログ出力フォルダフラグ
	private boolean isFolder = false;
	// ログファイルパス
	private String logFilePath = null;
	// ログ出力モード
	private WriterMode writeMode = null;
	// バージョン情報フラグ
	private boolean isVersion = false;

	// 検証上書きフラグ
	private boolean overwriteValidationFlag = false;
	// 検証フラグ
	private boolean doValidation = false;


	// 分割フラグ
	private boolean doDivide = false;
	// 分割パターン・プロパティファイル
	private String dividePropFilePath = null;
	// 分割子入力ファイルパス
	private String divInputFilePath = null;
	// 分割子出力ファイルパス
	private String divOutputFilePath = null;

	/**
	 * コンストラクタ
	 */
	public MappingInfo() {
	}

	/**
	 * マップパラメータ
	 */
	public String[] getParameters() {
		// Returns the same array that was passed to setParameters, so changes to its elements are
		// seen by every holder of this object.
		return parameters;
	}

	/**
	 * マップパラメータ
	 */
	public void setParameters(String[] parameters) {
		// Keeps the array reference as given, without copying it; null is accepted.
		this.parameters = parameters;
	}


	/**
	 * 入力ファイルパス
	 */
	public String getInputFilePath() {
		return inputFilePath;
	}

	/**
	 * 入力ファイルパス
	 */
	public void setInputFilePath(String inputFilePath) {
		this.inputFilePath = inputFilePath;
	}

	/**
	 * マップファイルパス
	 */
	public String getMapFilePath() {
		return mapFilePath;
	}

	/**
	 * マップファイルパス
	 */
	public void setMapFilePath(String mapFilePath) {
		this.mapFilePath = mapFilePath;
	}

	/**
	 * 出力ファイルパス
	 */
	public String getOutputFilePath() {
		return outputFilePath;
	}

	/**
	 * 出力ファイルパス
	 */
	public void setOutputFilePath(String outputFilePath) {
		this.outputFilePath = outputFilePath;
	}

	/**
	 * ログファイルパス
	 */
	public String getLogFilePath() {
		return logFilePath;
	}

	/**
	 * ログファイルパス
	 */
	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	/**
	 * ログ出力モード
	 */
	public WriterMode getWriteMode() {
		return writeMode;
	}

	public void setWriteMode(WriterMode writeMode) {
		this.writeMode = writeMode;
	}

	/**
	 * ログ出力フォルダフラグ
	 */
	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	/**
	 * バージョン情報フラグ
	 */
	public boolean isVersion() {
		return isVersion;
	}

	/**
	 * バージョン情報フラグ
	 */
	public void setVersion(boolean isVersion) {
		this.isVersion = isVersion;
	}

	/**
	 * 入力メッセージ種別
	 */
	public String getInputMsg() {
		return inputMsg;
	}

	/**
	 * 入力メッセージ種別
	 */
	public void setInputMsg(String inputMsg) {
		this.inputMsg = inputMsg;
	}

	/**
	 * 出力メッセージ種別
	 */
	public String getOutputMsg() {
		return outputMsg;
	}

	/**
	 * 出力メッセージ種別
	 */
	public void setOutputMsg(String outputMsg) {
		this.outputMsg = outputMsg;
	}

	/**
	 * 分割フラグ
	 */
	public boolean isDoDivide() {
		return doDivide;
	}

	public void setDoDivide(boolean doDivide) {
		this.doDivide = doDivide;
	}

	/**
	 * 分割パターン・プロパティファイルパス
	 */
	public String getDividePropFilePath() {
		return dividePropFilePath;
	}

	public void setDividePropFilePath(String dividePropFilePath) {
		this.dividePropFilePath = dividePropFilePath;
	}

	/**
	 * テーブルファイルパス
	 */
	public String getTableFilePath() {
		return tableFilePath;
	}

	public void setTableFilePath(String tableFilePath) {
		this.tableFilePath = tableFilePath;
	}

	/**
	 * 検証フラグ
	 */
	public boolean isDoValidation() {
		return doValidation;
	}

	public void setDoValidation(boolean doValidation) {
		this.doValidation = doValidation;
	}

	/**
	 * 検証上書きフラグ
	 */
	public boolean isOverwriteValidationFlag() {
		return overwriteValidationFlag;
	}

	public void setOverwriteValidationFlag(boolean overwriteValidationFlag) {
		this.overwriteValidationFlag = overwriteValidationFlag;
	}

	/**
	 * 出力ファイル自動追番付加フラグ
	 */
	public boolean isPostscriptFlag() {
		return postscriptFlag;
	}

	public void setPostscriptFlag(boolean postscriptFlag) {
		this.postscriptFlag = postscriptFlag;
	}

	/**
	 * 分割子入力ファイルパス
	 */
	public String getDivInputFilePath() {
		return divInputFilePath;
	}

	/**
	 * 分割子入力ファイルパス
	 */
	public void setDivInputFilePath(String divInputFilePath) {
		this.divInputFilePath = divInputFilePath;
	}

	/**
	 * 分割子出力ファイルパス
	 */
	public String getDivOutputFilePath() {
		return divOutputFilePath;
	}

	/**
	 * 分割子出力ファイルパス
	 */
	public void setDivOutputFilePath(String divOutputFilePath) {
		this.divOutputFilePath = divOutputFilePath;
	}

}
