package base.util;

/**
 * <p>
 * Description: 回调接口
 */
public interface IHook {
	public Object doSomething(Object obj);
}
