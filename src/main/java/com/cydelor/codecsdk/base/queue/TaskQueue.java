package com.cydelor.codecsdk.base.queue;

/**
 * 任务阻塞队列
 */
public interface TaskQueue<T> {

    /**
     * 从队列中获取数据, 如果队列为空则阻塞等待
     *
     * @return 数据
     */
    T take() throws InterruptedException;

    /**
     * 将数据压入队列
     *
     * @param t 数据
     * @throws InterruptedException InterruptedException
     */
    void put(T t) throws InterruptedException;

    /**
     * 队列是否为空
     *
     * @return 是否为空
     */
    boolean isEmpty();

    /**
     * 队列中的元素数量
     *
     * @return 队列中的元素数量
     */
    int size();

    /**
     * 取消当前等待线程(让取出和放入线程退出）
     */
    void cancel();

    /**
     * 清理队列
     */
    void clear();
}
