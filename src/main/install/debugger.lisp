;;;; debugger.lisp -- the Lisp side of the IDE, package DEBUGGER, for CLISP and SBCL.
;;;;
;;;; The IDE starts a Lisp, loads the compiled form of this file and calls
;;;; (DEBUGGER::enter-debug P P+1).  ENTER-DEBUG connects to the IDE on two loopback sockets:
;;;; on the first the Lisp calls Java, on the second Java calls Lisp.  It then runs the REPL
;;;; itself, serving Java's calls whenever no input waits on stdin.
;;;;
;;;; Wire format.  Java -> Lisp values: a type byte, numbers and lengths end with a newline:
;;;; B T|NIL, N number, C #\char, S length text, A n values, L n values, l id (a Lisp object
;;;; given to Java), O id (a Java object).  Lisp -> Java values: numbers and lengths end with a
;;;; NUL byte: BT/BN, N number, S bytes, A n values, L n values, lN id (a Lisp object), O id,
;;;; C letter value (a primitive cast).

(defpackage "DEBUGGER" (:use "COMMON-LISP"))
(in-package "DEBUGGER")

#+sbcl
(eval-when (:compile-toplevel :load-toplevel :execute)
  (require :sb-bsd-sockets)
  (require :sb-posix)
  (require :sb-introspect))

;;; ------------------------------------------------------------------------------------------
;;; Host differences

(defconstant +latin-1+ #+clisp charset:iso-8859-1 #+sbcl :latin-1)

;; SBCL stands in for CMUCL, whose compiled files end in x86f.
#+sbcl (setf sb-fasl:*fasl-file-type* "x86f")

;; The IDE sends (USER::quit) and (setf (default-directory) "dir"), read in COMMON-LISP-USER.
#+sbcl
(let ((user (find-package "COMMON-LISP-USER")))
  (unless (find-package "USER")
    (rename-package user (package-name user) (cons "USER" (package-nicknames user)))))

#+sbcl
(defun cl-user::default-directory ()
  *default-pathname-defaults*)

#+sbcl
(defun (setf cl-user::default-directory) (directory)
  (let ((path (if (and (plusp (length directory))
                       (char/= (char directory (1- (length directory))) #\/))
                  (concatenate 'string directory "/")
                  directory)))
    (sb-posix:chdir path)
    (setf *default-pathname-defaults* (pathname path))
    directory))

(defun get-process-id ()
  #+clisp (os:process-id)
  #+sbcl (sb-posix:getpid))

(defun exit-lisp ()
  #+clisp (ext:quit)
  #+sbcl (sb-ext:exit :abort t))

(defun open-socket (port)
  #+clisp (socket:socket-connect port "127.0.0.1" :element-type '(unsigned-byte 8))
  #+sbcl
  (let ((socket (make-instance 'sb-bsd-sockets:inet-socket :type :stream :protocol :tcp)))
    (handler-case
        (progn (sb-bsd-sockets:socket-connect socket #(127 0 0 1) port)
               (sb-bsd-sockets:socket-make-stream socket :input t :output t
                                                  :element-type '(unsigned-byte 8)
                                                  :buffering :full))
      (error (e) (sb-bsd-sockets:socket-close socket) (error e)))))

(defun byte-ready-p (stream)
  "True when a byte, or the end of the connection, can be read from the binary STREAM without
waiting."
  #+clisp (not (ext:read-byte-will-hang-p stream))
  #+sbcl (or (listen stream) (sb-sys:wait-until-fd-usable (sb-sys:fd-stream-fd stream) :input 0)))

(defun driver (function)
  "Calls FUNCTION again and again.  On CLISP in a driver frame, where the break loop's :a returns."
  #+clisp (sys::driver function)
  #+sbcl (loop (funcall function)))

(defun lambda-list (symbol)
  #+clisp (ext:arglist symbol)
  #+sbcl (sb-introspect:function-lambda-list symbol))

(defun class-slot-names (object)
  (mapcar #+clisp #'clos:slot-definition-name #+sbcl #'sb-mop:slot-definition-name
          (#+clisp clos:class-slots #+sbcl sb-mop:class-slots (class-of object))))

;;; ------------------------------------------------------------------------------------------
;;; Connection state

(defvar *to-java* nil "Socket on which Lisp calls Java and reads Java's answers.")
(defvar *from-java* nil "Socket on which Java calls Lisp and reads Lisp's answers.")
(defvar *interaction* nil "The Java LispInteraction this Lisp belongs to.")
(defvar *serving* nil "True while a call of Java is being answered.")
(defvar **values** nil "The values of the last evaluation at the REPL.")
(defvar **check-error** nil)
(defvar **debug-after** nil)

(define-condition connection-closed (error) ())

(defstruct (java-object (:constructor make-java-object (id))) id)
(defstruct (cast (:constructor jcast (letter value))) letter value)

(defvar *java-objects* (make-hash-table) "Java object id -> JAVA-OBJECT, so that one id is one object.")
(defvar *lisp-objects* (make-hash-table) "id -> Lisp object handed to Java.")
(defvar *lisp-object-ids* (make-hash-table :test 'eq))
(defvar *lisp-object-counter* 0)

(defun java-object (id)
  (or (gethash id *java-objects*) (setf (gethash id *java-objects*) (make-java-object id))))

(defun lisp-object-id (object)
  (or (gethash object *lisp-object-ids*)
      (let ((id (incf *lisp-object-counter*)))
        (setf (gethash id *lisp-objects*) object
              (gethash object *lisp-object-ids*) id))))

;;; ------------------------------------------------------------------------------------------
;;; Reading Java's values

(defun next-byte (stream)
  (or (read-byte stream nil nil) (error 'connection-closed)))

(defun read-text (stream terminator)
  (with-output-to-string (out)
    (loop for byte = (next-byte stream)
          until (= byte terminator)
          do (write-char (code-char byte) out))))

(defun read-utf-8-char (stream)
  (let ((byte (next-byte stream)))
    (flet ((more (code n)
             (dotimes (i n (code-char code))
               (setf code (logior (ash code 6) (logand (next-byte stream) #x3F))))))
      (cond ((< byte #x80) (code-char byte))
            ((< byte #xE0) (more (logand byte #x1F) 1))
            ((< byte #xF0) (more (logand byte #x0F) 2))
            (t (more (logand byte #x07) 3))))))

(defun parse-number (text)
  (let ((value (ignore-errors
                (let ((*read-default-float-format* 'double-float) (*read-eval* nil))
                  (read-from-string text)))))
    (if (numberp value) value 0)))

(defun read-count (stream)
  (parse-integer (read-text stream 10)))

(defun read-java-value (stream)
  (let ((type (code-char (next-byte stream))))
    (ecase type
      (#\B (string= (read-text stream 10) "T"))
      (#\N (parse-number (read-text stream 10)))
      (#\C (next-byte stream) (next-byte stream)
       (prog1 (read-utf-8-char stream) (next-byte stream)))
      (#\S (let ((length (read-count stream)))
             (let ((string (make-string length)))
               (dotimes (i length string)
                 (setf (char string i) (read-utf-8-char stream))))))
      (#\A (coerce (loop repeat (read-count stream) collect (read-java-value stream)) 'vector))
      (#\L (loop repeat (read-count stream) collect (read-java-value stream)))
      (#\l (gethash (read-count stream) *lisp-objects*))
      (#\O (java-object (read-count stream))))))

;;; ------------------------------------------------------------------------------------------
;;; Writing values for Java

(defun write-text (text stream)
  (loop for char across text
        do (write-byte (let ((code (char-code char))) (if (< code 256) code 63)) stream)))

(defun write-number (prefix text stream)
  (write-text prefix stream)
  (write-text text stream)
  (write-byte 0 stream))

(defun float-text (number)
  (let ((*read-default-float-format* 'single-float))
    (substitute #\E #\d (prin1-to-string (coerce number 'double-float)))))

(defun proper-list-p (object)
  (handler-case (list-length object) (error () nil)))

(defun write-java-value (value stream)
  (cond ((null value) (write-text "BN" stream))
        ((eq value t) (write-text "BT" stream))
        ((integerp value) (write-number "N" (princ-to-string value) stream))
        ((or (floatp value) (typep value 'ratio)) (write-number "N" (float-text value) stream))
        ((stringp value)
         (write-number "S" (princ-to-string (length value)) stream)
         (write-text value stream))
        ((characterp value) (write-java-value (string value) stream))
        ((java-object-p value) (write-number "O" (princ-to-string (java-object-id value)) stream))
        ((cast-p value)
         (write-text "C" stream)
         (write-text (string (cast-letter value)) stream)
         (write-java-value (cast-value value) stream))
        ((and (consp value) (proper-list-p value))
         (write-number "L" (princ-to-string (length value)) stream)
         (dolist (element value) (write-java-value element stream)))
        ((vectorp value)
         (write-number "A" (princ-to-string (length value)) stream)
         (loop for element across value do (write-java-value element stream)))
        ((functionp value)
         (write-text "l" stream)
         (write-java-value (lisp-object-id value) stream))
        (t (write-java-value (prin1-to-string value) stream))))

;;; ------------------------------------------------------------------------------------------
;;; Calling Java.  Java answers the calls in the order they were sent; while an answer is
;;; awaited, Java's own calls are served.

(defvar *calls-sent* 0)
(defvar *answers-read* 0)
(defvar *answers* (make-hash-table))

(defun java (command &rest fields)
  (let ((call (incf *calls-sent*)))
    (write-byte (char-code command) *to-java*)
    (dolist (field fields) (write-java-value field *to-java*))
    (finish-output *to-java*)
    (loop until (nth-value 1 (gethash call *answers*))
          do (cond ((byte-ready-p *to-java*)
                    (setf (gethash (incf *answers-read*) *answers*) (read-java-value *to-java*)))
                   ((byte-ready-p *from-java*) (serve-java-call))
                   (t (sleep 0.002))))
    (prog1 (gethash call *answers*) (remhash call *answers*))))

(defun jstatic (class method &rest args)
  "Calls the static method of the Java class, on the Swing thread unless Java's call is served."
  (apply #'java (if *serving* #\C #\S) class method (length args) args))

(defun jcall (object method &rest args)
  "Calls the method of the Java object, on the Swing thread unless Java's call is served."
  (apply #'java (if *serving* #\O #\s) object method (length args) args))

(defun jnew (class &rest args)
  (apply #'java #\N class (length args) args))

(defun jfield (class-or-object field)
  (if (java-object-p class-or-object)
      (java #\o class-or-object field)
      (java #\c class-or-object field)))

;;; ------------------------------------------------------------------------------------------
;;; Serving Java's calls

(defun read-in-user-package (text)
  (let ((*package* (find-package "COMMON-LISP-USER")))
    (read-from-string text)))

(defun function-of (designator)
  (if (stringp designator)
      (symbol-function (read-in-user-package designator))
      designator))

(defun answer-java (thunk display)
  "Sends Java exactly one answer: the value of THUNK, or NIL when it fails or exits."
  (let ((value nil))
    (unwind-protect
         (let ((*serving* t))
           (setf value (handler-case
                           (if display
                               (funcall thunk)
                               (let ((*standard-output* (make-broadcast-stream)))
                                 (funcall thunk)))
                         (error (condition)
                           (when display (format t "~&Error: ~A~%" condition))
                           nil))))
      (when display (finish-output))
      (write-java-value value *from-java*)
      (finish-output *from-java*))))

(defun serve-java-call ()
  (let ((command (code-char (next-byte *from-java*))))
    (case command
      (#\A (error 'connection-closed))
      ((#\S #\s)
       (let ((text (read-java-value *from-java*)))
         (answer-java (lambda () (eval (read-in-user-package text))) (char= command #\s))))
      ((#\C #\c)
       (let* ((count (read-count *from-java*))
              (function (read-java-value *from-java*))
              (args (loop repeat count collect (read-java-value *from-java*))))
         (answer-java (lambda () (apply (function-of function) args)) (char= command #\c)))))))

(defun serve-java-calls ()
  "Serves Java's calls that wait, or sleeps a little when there are none."
  (if (byte-ready-p *from-java*)
      (serve-java-call)
      (sleep 0.005)))

(defun connect (port)
  (loop repeat 600
        do (let ((stream (ignore-errors (open-socket port))))
             (when stream (return-from connect stream))
             (sleep 0.05)))
  (error "Cannot connect to the IDE on port ~D" port))

(defun close-connection ()
  (ignore-errors (close *to-java*))
  (ignore-errors (close *from-java*))
  (exit-lisp))

;;; ------------------------------------------------------------------------------------------
;;; The REPL

(defun skip-blanks ()
  (loop while (and (listen *standard-input*)
                   (member (peek-char nil *standard-input* nil #\a) '(#\Space #\Tab #\Return #\Newline)))
        do (read-char *standard-input*)))

(defun repl ()
  (let ((count 0))
    (driver (lambda ()
              (with-simple-restart (abort "Return to the IDE's top level.")
                (format t "~&[~D]> " (incf count))
                (finish-output)
                (loop do (skip-blanks) until (listen *standard-input*) do (serve-java-calls))
                (let ((form (read *standard-input* nil '%eof)))
                  (when (eq form '%eof) (close-connection))
                  (skip-blanks)
                  (let ((values (multiple-value-list (eval form))))
                    (setf **values** values
                          *** ** ** * * (first values)
                          +++ ++ ++ + + form)
                    (format t "~&~{~S~^~%~}" values)
                    (refresh-watches))))))))

(defun enter-debug (port1 port2)
  (setf *to-java* (connect port1)
        *from-java* (connect port2))
  (terpri)
  (handler-case (repl)
    (connection-closed () (close-connection))))

(defun set-interaction (interaction)
  (setf *interaction* interaction)
  t)

;;; ------------------------------------------------------------------------------------------
;;; Evaluation, syntax, loading and compiling for the IDE

(defun simple-eval-expression (text)
  "The printed values of TEXT, or NIL when it cannot be evaluated."
  (ignore-errors
   (format nil "~{~S~^ ~}" (multiple-value-list (eval-in-context (read-in-user-package text))))))

(defun get-syntax (name)
  "The lambda list of the function or macro NAME, \"\" when it is unknown."
  (or (ignore-errors
       (let ((symbol (read-in-user-package name)))
         (when (and (symbolp symbol) (fboundp symbol))
           (let ((*print-case* :downcase))
             (format nil "(~A~{ ~A~})" symbol (lambda-list symbol))))))
      ""))

(defun checked-load-file (path)
  "Evaluates the forms of PATH in order; 0 when all succeed, else the 1-based position of the
form that failed."
  (with-open-file (stream path :external-format +latin-1+)
    (let ((*package* (find-package "COMMON-LISP-USER")))
      (loop
        (peek-char t stream nil)
        (let ((position (file-position stream)))
          (handler-case
              (let ((form (read stream nil stream)))
                (when (eq form stream) (return 0))
                (eval form))
            (error (condition)
              (format t "~&Error: ~A~%" condition)
              (return (1+ position)))))))))

(defun checked-compile-file (path)
  "Compiles PATH and loads the result; T when both succeed."
  (multiple-value-bind (output warnings-p failure-p)
      (compile-file path :external-format +latin-1+)
    (declare (ignore warnings-p))
    (and output (not failure-p) (load output) t)))

;;; ------------------------------------------------------------------------------------------
;;; Watches.  A value is described for the watch tree as (type-code printed-text), or for a
;;; compound value as (type-code parts), a part being a description or ("name" description).

(defvar *watches* nil "List of (node . expression) of the watch tree.")
(defparameter *watch-depth* 3)
(defparameter *watch-length* 30)

(defun type-code (value)
  (typecase value
    (null 17) (string 1) (bit-vector 2) (vector 3) (array 4) (character 5) (complex 6)
    (float 7) (function 8) (hash-table 9) (integer 10) (ratio 11) (number 12) (package 13)
    (pathname 14) (random-state 15) (readtable 16)
    (cons (if (proper-list-p value) 18 19))
    (stream 21) (symbol (if (eq value t) 23 22)) (structure-object 24) (standard-object 25)
    (t 0)))

(defun printed (value)
  (or (ignore-errors
       (let ((*print-length* 50) (*print-level* 5) (*print-circle* t))
         (prin1-to-string value)))
      "#<unprintable>"))

(defun limited (list)
  (if (> (length list) *watch-length*)
      (append (subseq list 0 *watch-length*) (list (list "..." (list 0 "..."))))
      list))

(defun parts (value depth)
  (flet ((part (x) (describe-value x (1- depth))))
    (typecase value
      (cons (if (proper-list-p value)
                (limited (mapcar #'part value))
                (list (list "car" (part (car value))) (list "cdr" (part (cdr value))))))
      ((or string bit-vector) nil)
      (vector (limited (map 'list #'part value)))
      (hash-table (let ((entries nil))
                    (maphash (lambda (key x) (push (list (printed key) (part x)) entries)) value)
                    (limited (nreverse entries))))
      ((or structure-object standard-object)
       (limited (mapcar (lambda (name)
                          (list (string-downcase (symbol-name name))
                                (if (slot-boundp value name)
                                    (part (slot-value value name))
                                    (list 0 "unbound"))))
                        (class-slot-names value)))))))

(defun describe-value (value &optional (depth *watch-depth*))
  (list (type-code value)
        (or (and (plusp depth) (ignore-errors (parts value depth)))
            (printed value))))

(defun watch-values (text)
  "The descriptions of the values of TEXT, never an empty list."
  (handler-case
      (let ((values (multiple-value-list (eval-in-context (read-in-user-package text)))))
        (if values (mapcar #'describe-value values) (list (list 0 "No value"))))
    (error (condition) (list (list 0 (format nil "Error: ~A" condition))))))

(defun eval-expression (text)
  (watch-values text))

(defun refresh-watch (watch)
  (jcall (car watch) "refresh" (watch-values (cdr watch))))

(defun refresh-watches ()
  (dolist (watch *watches*) (refresh-watch watch)))

(defun register-watch-expression (node expression)
  (let ((watch (cons node expression)))
    (setf *watches* (append *watches* (list watch)))
    (refresh-watch watch))
  t)

(defun change-watch-expression (node expression)
  (let ((watch (assoc node *watches*)))
    (when watch
      (setf (cdr watch) expression)
      (refresh-watch watch)))
  t)

(defun unregister-watch-expression (node)
  (setf *watches* (remove node *watches* :key #'car))
  t)

;;; ------------------------------------------------------------------------------------------
;;; Debugging.  The forms of a debugged editor are read with their file positions and every
;;; list that is evaluated is wrapped in %STEP, which records it in the history, counts it
;;; while profiling and stops where a breakpoint or a stepping command asks.  A stop tells the
;;; IDE and serves its calls until a command resumes.  The variables in scope at a stop are
;;; visible to the expressions evaluated there.

(defstruct (debugged (:constructor make-debugged (editor)))
  editor (forms nil) (breakpoints (make-hash-table)) (counts (make-hash-table)) (profiling nil))

(defstruct (form-info (:constructor make-form-info (id debugged start end)))
  id debugged start end)

(defvar *debugged* nil "The DEBUGGED of every debugged editor.")
(defvar *forms* (make-array 0 :adjustable t :fill-pointer t) "id -> FORM-INFO")
(defvar *positions* nil "list -> (start . end) while a file is read.")
(defvar *mode* :run "How execution goes on: :run, :step-into, :step-over or :stop-at.")
(defvar *region* nil "(start . end) of :stop-at.")
(defvar *depth* 0 "How many instrumented forms are being evaluated, one inside the other.")
(defvar *stop-depth* 0 "*DEPTH* of the form of the last stop.")
(defvar *stop-after* nil "(id . depth) of the evaluation to stop after.")
(defvar *stop-env* nil "(names . values) of the variables in scope at the stop.")
(defvar *new-result* nil "Values given by change-result for the form stopped after.")
(defvar *history* (make-array 0 :adjustable t :fill-pointer t) "ids of the forms executed.")
(defvar *time* 0 "Position shown in the history.")
(defparameter *history-length* 100000)

(defun debugged-of (editor)
  (find editor *debugged* :key #'debugged-editor))

(defun eval-in-context (form)
  (if *stop-env*
      (progv (car *stop-env*) (cdr *stop-env*)
        (handler-bind ((warning #'muffle-warning)) (eval form)))
      (eval form)))

;;; Reading with positions

(defvar *paren-reader* (get-macro-character #\( (copy-readtable nil)))

(defun read-list-with-position (stream char)
  (let* ((start (1- (file-position stream)))
         (list (funcall *paren-reader* stream char)))
    (when (consp list) (setf (gethash list *positions*) (cons start (file-position stream))))
    list))

(defun read-forms (path)
  "The top-level forms of PATH, read in COMMON-LISP-USER, with the positions of their lists."
  (let ((*readtable* (copy-readtable nil))
        (*package* (find-package "COMMON-LISP-USER"))
        (forms nil))
    (set-macro-character #\( #'read-list-with-position nil *readtable*)
    (with-open-file (stream path :external-format +latin-1+)
      (loop for form = (read stream nil stream)
            until (eq form stream)
            do (push form forms)
               (when (and (consp form) (eq (car form) 'in-package)) (eval form))))
    (nreverse forms)))

;;; Instrumenting

(defun lambda-variables (lambda-list)
  (loop for item in lambda-list
        unless (member item lambda-list-keywords)
          collect (let ((var (if (consp item) (car item) item)))
                    (if (consp var) (second var) var))))

(defun instrument-body (body vars debugged)
  (mapcar (lambda (form) (instrument form vars debugged)) body))

(defun instrument-bindings (bindings vars debugged)
  (mapcar (lambda (binding)
            (if (consp binding)
                (list* (car binding) (instrument-body (cdr binding) vars debugged))
                binding))
          bindings))

(defun instrument-function (definition vars debugged)
  "(name-or-lambda-list lambda-list . body) parts of defun, lambda, flet and labels."
  (destructuring-bind (lambda-list &rest body) definition
    (list* lambda-list
           (instrument-body body (append (lambda-variables lambda-list) vars) debugged))))

(defun instrument-inside (form vars debugged)
  "FORM with its evaluated subforms instrumented."
  (let ((head (car form)))
    (case head
      ((quote function go declare) form)
      ((defun defmacro)
       (list* head (second form) (instrument-function (cddr form) vars debugged)))
      (lambda (cons head (instrument-function (cdr form) vars debugged)))
      ((let let*)
       (let ((names (mapcar (lambda (b) (if (consp b) (car b) b)) (second form))))
         (list* head (instrument-bindings (second form) vars debugged)
                (instrument-body (cddr form) (append names vars) debugged))))
      ((flet labels)
       (list* head
              (mapcar (lambda (definition)
                        (cons (car definition) (instrument-function (cdr definition) vars debugged)))
                      (second form))
              (instrument-body (cddr form) vars debugged)))
      ((dolist dotimes)
       (destructuring-bind ((var init &rest result) &rest body) (cdr form)
         (list* head (list* var (instrument init vars debugged) result)
                (instrument-body body (cons var vars) debugged))))
      ((block return-from the)
       (list* head (second form) (instrument-body (cddr form) vars debugged)))
      (cond (cons head (mapcar (lambda (clause) (instrument-body clause vars debugged)) (cdr form))))
      ((case ecase typecase etypecase)
       (list* head (instrument (second form) vars debugged)
              (mapcar (lambda (clause) (cons (car clause) (instrument-body (cdr clause) vars debugged)))
                      (cddr form))))
      ((setq setf incf decf push)
       (cons head (loop for (place value) on (cdr form) by #'cddr
                        collect place
                        when value collect (instrument value vars debugged))))
      ((if progn prog1 when unless and or return multiple-value-prog1 multiple-value-list values
        unwind-protect)
       (cons head (instrument-body (cdr form) vars debugged)))
      (t (if (or (special-operator-p head) (macro-function head))
             form
             (cons head (instrument-body (cdr form) vars debugged)))))))

(defun instrument (form vars debugged)
  (let ((position (and (consp form) (gethash form *positions*))))
    (if (and position (symbolp (car form)) (proper-list-p form))
        (let ((info (make-form-info (length *forms*) debugged (car position) (cdr position)))
              (wrapped (not (member (car form) '(defun defmacro declare)))))
          (vector-push-extend info *forms*)
          ;; Forms that are not wrapped are no place for a breakpoint.
          (when wrapped (push info (debugged-forms debugged)))
          (let ((inside (handler-case (instrument-inside form vars debugged) (error () form))))
            (if wrapped
                `(%step ,(form-info-id info) (lambda () ,inside) ',vars (lambda () (list ,@vars)))
                inside)))
        form)))

(defun debug-open-file (source instrumented editor)
  "Instruments the forms of SOURCE for EDITOR, writes them to INSTRUMENTED and loads them."
  (handler-case
      (let* ((debugged (or (debugged-of editor)
                           (car (push (make-debugged editor) *debugged*))))
             (*positions* (make-hash-table :test 'eq))
             (forms (read-forms source)))
        (setf (debugged-forms debugged) nil)
        (clrhash (debugged-breakpoints debugged))
        (with-open-file (out instrumented :direction :output :if-exists :supersede
                                   :external-format +latin-1+)
          (let ((*package* (find-package "KEYWORD")) (*print-circle* t))
            (dolist (form forms)
              (prin1 (instrument form nil debugged) out)
              (terpri out))))
        (load instrumented :external-format +latin-1+)
        t)
    (error (condition) (format t "~&Error: ~A~%" condition) (finish-output) nil)))

(defun undebug (path editor)
  (let ((debugged (debugged-of editor)))
    (when debugged
      (dolist (info (debugged-forms debugged)) (setf (form-info-debugged info) nil))
      (setf *debugged* (remove debugged *debugged*))))
  (ignore-errors (load path :external-format +latin-1+))
  t)

(defun form-at (editor start end)
  (let ((debugged (debugged-of editor)))
    (and debugged
         (find-if (lambda (info) (and (= (form-info-start info) start) (= (form-info-end info) end)))
                  (debugged-forms debugged)))))

(defun is-breakpoint (editor start end)
  (and (form-at editor (1- start) (1- end)) t))

(defun toggle-breakpoint (editor start end &optional (condition t))
  "1 when a breakpoint is set on the form at [start-1, end-1), -1 when it is removed, 0 when
no instrumented form is there."
  (let ((info (form-at editor (1- start) (1- end))))
    (cond ((null info) 0)
          ((gethash (form-info-id info) (debugged-breakpoints (form-info-debugged info)))
           (remhash (form-info-id info) (debugged-breakpoints (form-info-debugged info)))
           -1)
          (t (setf (gethash (form-info-id info) (debugged-breakpoints (form-info-debugged info)))
                   (if (and (stringp condition) (string/= condition ""))
                       (read-in-user-package condition)
                       t))
             1))))

;;; Running instrumented code

(defun stop-p (info)
  (let ((condition (gethash (form-info-id info) (debugged-breakpoints (form-info-debugged info)))))
    (or (ecase *mode*
          (:run nil)
          (:step-into t)
          (:step-over (<= *depth* *stop-depth*))
          (:stop-at (and (= (form-info-start info) (car *region*))
                         (= (form-info-end info) (cdr *region*)))))
        (and condition
             (or (eq condition t)
                 (ignore-errors (eval-in-context condition)))))))

(defun show (method info)
  (java #\O *interaction* method 3 (debugged-editor (form-info-debugged info))
        (form-info-start info) (form-info-end info)))

(defun stop (info after)
  "Tells the IDE about the stop and serves its calls until a command resumes."
  (setf *mode* :run
        *time* (length *history*)
        *stop-depth* *depth*)
  (refresh-watches)
  (if after
      (show "giveControlToInterfaceAfter" info)
      (when (show "giveControlToInterface" info) (return-from stop)))
  (catch 'resume
    (loop (serve-java-calls))))

(defun %step (id thunk names values)
  (let ((info (aref *forms* id)))
    (if (or (null (form-info-debugged info)) *serving*)
        (funcall thunk)
        (let ((debugged (form-info-debugged info))
              (*stop-env* (cons names (funcall values)))
              (*depth* (1+ *depth*)))
          (when (= (length *history*) *history-length*)
            ;; Full: the older half makes room, so that the newest entries are kept.
            (replace *history* *history* :start2 (floor *history-length* 2))
            (decf (fill-pointer *history*) (floor *history-length* 2)))
          (vector-push-extend id *history*)
          (when (debugged-profiling debugged) (incf (gethash id (debugged-counts debugged) 0)))
          (when (stop-p info) (stop info nil))
          (let ((results (if **check-error**
                             (handler-case (multiple-value-list (funcall thunk))
                               (error (condition)
                                 (format t "~&Error: ~A~%" condition)
                                 (setf *stop-after* (cons id *depth*) *new-result* nil)
                                 (list condition)))
                             (multiple-value-list (funcall thunk)))))
            (when (or (and (eql (car *stop-after*) id) (eql (cdr *stop-after*) *depth*))
                      (and **debug-after** (eq *mode* :step-into)))
              (setf *stop-after* nil
                    *new-result* nil
                    **values** results)
              (stop info t)
              (when *new-result* (setf results *new-result*)))
            (values-list results))))))

(defun resume (mode &optional region)
  (setf *mode* mode *region* region)
  (throw 'resume t))

(defun step-into-action (editor)
  (declare (ignore editor))
  (resume :step-into))

(defun step-over-action (editor &optional start end)
  "Stops at the next form that is not evaluated inside the form of the stop."
  (declare (ignore editor start end))
  (resume :step-over))

(defun stop-at-action (editor &optional start end)
  (declare (ignore editor))
  (if start (resume :stop-at (cons (1- start) (1- end))) (resume :step-into)))

(defun continue-execution-action (editor)
  (declare (ignore editor))
  (resume :run))

(defun end-debug-eventloop ()
  (resume :run))

(defun stop-after-action (editor)
  (declare (ignore editor))
  (setf *stop-after* (and (plusp *time*) (cons (aref *history* (1- *time*)) *stop-depth*)))
  (resume :run))

(defun change-result (expression)
  (setf *new-result* (multiple-value-list (eval-in-context (read-in-user-package expression))))
  t)

(defun show-time ()
  (let ((info (aref *forms* (aref *history* (1- *time*)))))
    (when (form-info-debugged info) (show "displayNewTime" info))
    t))

(defun step-back-in-time ()
  (when (> *time* 1) (decf *time*) (show-time)))

(defun step-forward-in-time ()
  (when (< *time* (length *history*)) (incf *time*) (show-time)))

;;; ------------------------------------------------------------------------------------------
;;; Profiling: while on, %STEP counts the evaluations of each form of the editor.

(defun start-profiling (editor)
  (let ((debugged (debugged-of editor)))
    (when debugged
      (clrhash (debugged-counts debugged))
      (setf (debugged-profiling debugged) t)))
  t)

(defun stop-profiling (editor)
  (let ((debugged (debugged-of editor)))
    (when debugged (setf (debugged-profiling debugged) nil)))
  t)

(defun get-call-count (editor)
  "((1-based start, end, count) ...) of the forms of EDITOR evaluated while profiling."
  (let ((debugged (debugged-of editor)) (counts nil))
    (when debugged
      (maphash (lambda (id count)
                 (let ((info (aref *forms* id)))
                   (push (list (1+ (form-info-start info)) (form-info-end info) count) counts)))
               (debugged-counts debugged)))
    counts))
