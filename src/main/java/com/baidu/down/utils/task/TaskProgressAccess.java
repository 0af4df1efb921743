package com.baidu.down.utils.task;

/**
 * Token that TaskProgress's public constructor asks for, so only code holding one makes a record.
 */
final class TaskProgressAccess {
}
