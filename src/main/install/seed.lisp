;;;; seed.lisp -- head of the generated jabberwocky.lisp: the package JABBERWOCKY and one Lisp
;;;; function per method of IDE.LispScripting.LispIDEMethods, so that Lisp code can drive the
;;;; IDE.  The IDE appends a constant per KeyEvent code (**vk-...**, **ctrl-mask** ...) and an
;;;; IDE-<action> function per action.  Java is called through the DEBUGGER connection.

(in-package "JABBERWOCKY")
(cl:eval-when (:compile-toplevel :load-toplevel :execute)
  (cl:use-package "COMMON-LISP"))

(defun ide (method &rest args)
  (apply #'debugger::jstatic "IDE.LispScripting.LispIDEMethods" method args))

(defun execute-action (name)
  "Runs the IDE's action NAME."
  (ide "executeAction" name))

;;; Editors, cursor and text

(defun current-editor () (ide "getCurrentEditor"))
(defun editor-by-name (filename) (ide "getEditorByName" filename))
(defun set-current-editor (editor) (ide "setCurrentEditor" editor))
(defun create-editor (&optional filename)
  (if filename (ide "createEditor" filename) (ide "createEditor")))
(defun set-cursor (editor position) (ide "setCursor" editor position))
(defun cursor-offset (editor) (ide "getCursorOffset" editor))
(defun get-text (editor position length) (ide "getText" editor position length))
(defun insert-text (editor position text) (ide "insertText" editor position text))
(defun remove-text (editor position length) (ide "removeText" editor position length))

;;; Regular-expression search

(defun regular-expression-search (editor regexp &optional case-sensitive)
  (ide "regularExpressionSearch" editor regexp case-sensitive))
(defun matcher-find (matcher &optional position)
  (if position (ide "matcherFind" matcher position) (ide "matcherFind" matcher)))
(defun matcher-end (matcher) (ide "matcherEnd" matcher))

;;; Questions on the question line; FUNCTION gets the answer

(defun ask-string-question (guide function) (ide "askStringQuestion" guide function))
(defun ask-number-question (guide function) (ide "askNumberQuestion" guide function))

;;; Actions, menus, popup menus, buttons and key sequences

(defun create-action (name short-description long-description function &optional icon)
  "Registers an action NAME that calls FUNCTION without arguments."
  (if icon
      (ide "createAction" name short-description long-description icon function)
      (ide "createAction" name short-description long-description function)))
(defun create-icon (filename) (ide "createIcon" filename))
(defun copy-mode (mode name) (ide "copyMode" mode name))
(defun add-action-to-menu (mode action menu) (ide "addActionToMenu" mode action menu))
(defun add-separator-to-menu (mode menu) (ide "addSeparatorToMenu" mode menu))
(defun add-check-box-to-menu (mode action menu enabled)
  (ide "addCheckBoxToMenu" mode action menu (and enabled t)))
(defun add-action-to-popup-menu (mode action &optional (menu ""))
  (ide "addActionToPopupMenu" mode action menu))
(defun add-separator-to-popup-menu (mode &optional (menu ""))
  (ide "addSeparatorToPopupMenu" mode menu))
(defun add-button (toolbar mode action) (ide "addButton" toolbar mode action))
(defun create-key-sequence (keys)
  "KEYS is a list of (key-code modifiers), for example ((**vk-k** **ctrl-mask**) (**vk-x** 0))."
  (ide "createKeySequence" (map 'vector (lambda (key) (vector (first key) (second key))) keys)))
(defun bind-action-to-key-sequence (mode action key-sequence)
  (ide "bindActionToKeySequence" mode action key-sequence))

;;; The interaction

(defun send-command (command)
  "Sends COMMAND to the selected interaction as if it was typed."
  (ide "sendCommand" command))

