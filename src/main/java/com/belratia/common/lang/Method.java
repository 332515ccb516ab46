/*
 * Represents a dot-call on an operand in an expression tree, where orient yields the target and
 * the parameter operands yield the arguments. A call is dispatched by reflection for bean-style
 * targets, or otherwise through the ObjectDeclaration registered for the target's class. check
 * validates the call against the declared type of orient and caches the result type, which
 * getDataType otherwise computes lazily. The setters do nothing, so only addParameters changes a
 * Method after construction.
 */
package com.belratia.common.lang;

import com.belratia.common.io.Debug;

import java.lang.reflect.InvocationTargetException;

/**
 *  ドットメソッド操作
 */
public final class Method
	implements Operand
{
	/**
	 *　メソッドを含むオブジェクトの指定。
	 */
	Operand orient;
	
	/**
	 *　メソッド呼び出しの引数。
	 */
	Operand[] parameters;

	/**
	 *　引数数。
	 */
	int count = 0;

	/**
	 *　メソッド名。
	 */
	String name;
	
	/**
	 * <code>Method</code>クラスはstaticメソッドのフラッグ。
	 * trueの場合、オブジェクト宣言から同じデータタイプに
	 * 定義されたstaticメソッドを使う。
	 */
	boolean isStatic;

	/**
	 *　メソッドの戻り値データタイプ。
	 */
	Class datatype = null;

	/**
	 * 指定のデータ(オープジェクト)は指定の名前のメソッドを持つかどうかを返す。
	 *
	 * @param	object	データ（オブジェクト）
	 * @param	name	メソッド名
	 * @param	paramcount	　パラメータの個数
	 * @return	メソッドを持つ場合は<code>true</code>
	 */
	public static boolean contain(Object object, String name, int paramcount)
	{
		// Bean-style objects are looked up by reflection on their class. Other objects go through
		// their registered declaration, always as an instance method, and the answer is false when
		// no declaration exists.
		if ( object instanceof CanAccessAsBean ) {
			return BeanUtils.findMethodDescriptor(
					 object.getClass(), name, paramcount, true) != null;
		}
		else {
			ObjectDeclaration od = ObjectManager.getObjectDeclaration(
										object.getClass(), true);
			if ( od != null ) {
				return od.getObjectDeclarationEntry(
					name, paramcount, false) != null;
			}
		}
		return false;
	}
	
	/**
	 * インスタンスメソッドの生成（引数オペランド無し）。
	 *
	 * @param	orient	メソッドを含むオペランド指定
	 * @param	name	メソッド名
	 */
	public Method(Operand orient, String name)
	{
		this(orient, name, false);
	}
	
	/**
	 * インスタンスメソッドの生成（引数オペランド無し）。
	 *
	 * @param	orient	メソッドを含むオペランド指定
	 * @param	name	メソッド名
	 * @param	isStatic　staticメソッドであるかどうかのフラッグ
	 */
	public Method(Operand orient, String name, boolean isStatic)
	{
		this.orient = orient;
		this.name = name;
		this.isStatic = isStatic;
		// Four slots are reserved but count stays 0, so addParameters fills them before it has to
		// grow the array.
		parameters = new Operand[4];
	}
	
	/**
	 * インスタンスメソッドの生成（引数オペランド一括指定）。
	 *
	 * @param	orient	メソッドを含むオペランド指定
	 * @param	name	メソッド名
	 * @param	parameters	引数パラメータオペランドリスト
	 */
	public Method(Operand orient, String name, Operand[] parameters)
	{
		this.orient = orient;
		this.name = name;
		this.isStatic = false;
		this.parameters = parameters;
		// The caller's array is used as is and counted as full, so the first addParameters call
		// after this constructor grows it.
		this.count = parameters.length;
	}

	/**
	 * 引数パラメータの追加。
	 *
	 * @param	parameter	　パラメータオペランド指定
	 */
	public void addParameters(Operand parameter)
	{
		if ( count >= parameters.length ) {
			// The array grows by one slot only. For example, a fifth argument on the default
			// four-slot array gives length 5, and each further argument copies the array again.
			Operand[] tmp = new Operand[count + 1];
			System.arraycopy(parameters, 0, tmp, 0, count);
			parameters = tmp;
		}
		parameters[count++] = parameter;
	}

	/**
	 * オペランドのタイプを返す（共通メソッド）。
	 *
	 * @return	オブランドのタイプ
	 * @see Operate#getType()
	 */
	public int getType()
	{
		return METHOD;
	}

	/**
	 * 従属オブジェクトの妥当性をチェックする。
	 */
	public void check()
		throws XDataException
	{
		// An unknown static type falls back to the XData declaration.
		Class type = orient.getDataType();
		if ( type == null ) {
			type = XData.class;
		}
		ObjectDeclaration od = ObjectManager.getObjectDeclaration(type, true);
		if ( od == null ) {
			XData.error("INVALID_METHOD", name, true);
		}
		ObjectDeclarationEntry entry =
				od.getObjectDeclarationEntry(name, count, isStatic);
		if ( entry == null ) {
			XData.error("INVALID_METHOD", name, true);
		}
		// The type is cached here so getDataType returns it without recomputing.
		datatype = entry.getValueType();
	}
	
	/**
	 * メソッドの実行結果を返す。
	 */
	public XData getData()
		throws XDataException
	{
		Object target = orient.getData();
		if ( target == null ) {
			XData.error("INVALID_METHOD", name, true);
		}
		if ( target instanceof XObject ) {
			// XObject wrappers are unwrapped so that dispatch sees the held object rather than the
			// wrapper.
			target = ((XObject)target).objectValue();
		}
		XData[] params = new XData[count];
		// Arguments are evaluated left to right before any dispatch, so their side effects happen
		// even if the call then fails.
		for (int i = 0; i < count; i++) {
			params[i] = parameters[i].getData();
		}
		if ( target instanceof CanAccessAsBean ) {
			try {
				Object[] objs = new Object[count];
				for (int i = 0; i < count; i++) {
					objs[i] = params[i].objectValue();
				}
				Object obj = BeanUtils.invoke(target, name, objs); 
				return XData.convertToXData(obj);
			}
			catch (InvocationTargetException e) {
				// An XDataException thrown inside the invoked method propagates unchanged, and
				// other exceptions go to XData.error. Throwables that are not Exceptions are only
				// printed and fall through to the final INVALID_METHOD report.
				Throwable targetEx = e.getTargetException();
				if ( targetEx instanceof XDataException ) {
					throw (XDataException)targetEx;
				}
				else if ( targetEx instanceof Exception ) {
					XData.error((Exception)e.getTargetException(), true);
				}
				else {
					Debug.println(e);
				}
			}
			catch (java.lang.NoSuchMethodException e) {
				XData.error(e, true);
			}
			catch (java.lang.IllegalAccessException e) {
				XData.error(e, true);
			}
			catch (Exception e) {
				XData.error(e, true);
			}
		}
		else {
			ObjectDeclaration od =
				ObjectManager.getObjectDeclaration(target.getClass(), true);
			if ( od != null ) {
				try {
					// Dispatch uses the runtime class of the target, whereas check uses the
					// declared type of orient.
					return od.invoke(name, target, params, isStatic);
				}
				catch (java.lang.NoSuchMethodException e) {
					XData.error("INVALID_METHOD", name, true);
				}
				catch (XDataException e) {
					throw e;
				}
				catch (Exception e) {
					XData.error(e, true);
				}
			}
		}
		// Reached when the target's class has no declaration, or when an error report above did
		// not leave the method.
		XData.error("INVALID_METHOD", name, true);
		return null;
	}
	
	/**
	 * 何もしない。
	 */
	public void setData(XData data)
		throws XDataException
	{
	}
	
	/**
	 * 演算結果のデータタイプを返す。
	 */
	public Class getDataType()
	{
		if ( datatype == null ) {
			Class type = orient.getDataType();
			if ( type == null ) {
				type = XData.class;
			}
			ObjectDeclaration od = ObjectManager.getObjectDeclaration(type, true);
			if ( od != null ) {
				ObjectDeclarationEntry entry =
						od.getObjectDeclarationEntry(name, count, isStatic);
				if ( entry != null ) {
					// Parameter types feed the entry's choice of return type. If the declaration
					// or entry is missing, the result falls back to XData.class, so this method
					// never returns null.
					Class[] types = new Class[count];
					for (int i = 0; i < count; i++) {
						types[i] = parameters[i].getDataType();
					}
					datatype = entry.getValueType(types);
				}
			}
			if ( datatype == null ) {
				datatype = XData.class;
			}
		}
		return datatype;
	}

	/**
	 * 何もしない。
	 */
	public void setDataType(Class datatype)
	{
	}

	/**
	 * メソッド全体の表記オペランド含む完全表記。
	 */
	public String getReference()
	{
		// Arguments are not rendered: an orient reference a and the name size give a.size().
		return orient.getReference() + '.' + name + "()";
	}

	/**
	 * 何もしない。
	 */
	public void setReference(String reference)
	{
	}

	/**
	 * 常に<code>null</code>を返す。
	 */
	public String getEncoding()
	{
		return null;
	}
	
}
